package lb

object StringUtils {
    fun isNotNullOrEmpty(value: String?) = !value.isNullOrEmpty()
}
