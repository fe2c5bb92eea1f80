package core

import android.content.BroadcastReceiver

/** The base of the SDK's manifest receivers. */
abstract class BaseBroadcastReceiver : BroadcastReceiver()
