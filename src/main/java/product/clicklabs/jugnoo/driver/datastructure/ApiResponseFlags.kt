/*
 * Names the server's response flags; callers compare by ordinal, so order sets each number.
 */
package product.clicklabs.jugnoo.driver.datastructure

enum class ApiResponseFlags {
    ACTION_COMPLETE, ACTION_FAILED, INVALID_ACCESS_TOKEN
}
