package ti.to.titoandroid.sdk.models.V2

/**
 * The API's list responses carry their items under "data".
 */
class ArrayObjectWrapper<T>(val data: List<T>?)
