// Stand-in for Realm (io.realm), whose native core runs only on Android devices: an in-memory store
// per Realm file with the members this app calls. Results are live, change listeners are called
// after each write transaction that changes their results, and opening a store of a lower schema
// version runs the configuration's migration on it through a DynamicRealm. A closed instance refuses
// queries.
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import java.io.Closeable
import java.io.File

fun interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

fun interface RealmChangeListener<T> {
    fun onChange(element: T)
}

open class RealmObject

class RealmConfiguration private constructor(
    val path: String,
    val schemaVersion: Long,
    val migration: RealmMigration?
) {
    class Builder {
        private var schemaVersion = 0L
        private var migration: RealmMigration? = null

        /**
         * The argument is ignored in this stub, unlike Realm, where it decides whether writes on
         * the UI thread are allowed.
         */
        fun allowWritesOnUiThread(allow: Boolean) = this
        fun schemaVersion(schemaVersion: Long) = apply { this.schemaVersion = schemaVersion }
        fun migration(migration: RealmMigration) = apply { this.migration = migration }
        fun build() = RealmConfiguration(File(Realm.context.filesDir, "default.realm").path, schemaVersion, migration)
    }
}

internal class Store(var version: Long) {
    val tables = HashMap<String, MutableList<Any>>()
    val schema = RealmSchema(this)
    val listeners = ArrayList<Listening<*>>()

    fun table(className: String) = tables.getOrPut(className) { ArrayList() }

    fun changed() = listeners.toList().forEach { if (it in listeners) it.check() }
}

internal class Listening<E>(
    val realm: BaseRealm,
    private val results: RealmResults<E>,
    private val listener: RealmChangeListener<RealmResults<E>>
) {
    private var seen = results.toList()

    fun check() {
        val now = results.toList()
        if (now != seen) {
            seen = now
            listener.onChange(results)
        }
    }
}

abstract class BaseRealm internal constructor(internal val store: Store) : Closeable {
    internal var closed = false

    fun removeAllChangeListeners() {
        store.listeners.removeAll { it.realm === this }
    }

    override fun close() {
        removeAllChangeListeners()
        closed = true
    }
}

class Realm private constructor(store: Store) : BaseRealm(store) {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> {
        check(!closed) { "This Realm instance has already been closed." }
        return RealmQuery(this, clazz.simpleName)
    }

    /**
     * Runs the transaction with no begin, commit or rollback, so a transaction that throws keeps
     * its changes, unlike Realm, which cancels it.
     */
    fun executeTransaction(transaction: Transaction) {
        transaction.execute(this)
        store.changed()
    }

    /** Stores each object and the objects it links to; one with the primary key of a stored one replaces it. */
    fun insertOrUpdate(objects: Collection<RealmObject>) = objects.forEach(::insertOrUpdate)

    private fun insertOrUpdate(obj: Any) {
        val fields = obj.javaClass.declaredFields.onEach { it.isAccessible = true }
        fields.map { it.get(obj) }.filterIsInstance<RealmObject>().forEach(::insertOrUpdate)
        val key = fields.find { it.isAnnotationPresent(PrimaryKey::class.java) }
        val table = store.table(obj.javaClass.simpleName)
        if (key != null) table.removeAll { key.get(it) == key.get(obj) }
        table += obj
    }

    /**
     * Clears every table even outside a transaction, unlike Realm, which throws when not in a
     * write transaction.
     */
    fun deleteAll() = store.tables.clear()

    companion object {
        internal lateinit var context: Context
        private val stores = HashMap<String, Store>()
        private var defaultConfiguration: RealmConfiguration? = null

        @JvmStatic
        fun init(context: Context) {
            this.context = context
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultConfiguration() = defaultConfiguration

        @JvmStatic
        fun getDefaultInstance() = Realm(open(defaultConfiguration!!))

        internal fun open(configuration: RealmConfiguration): Store {
            val store = stores.getOrPut(configuration.path) { Store(configuration.schemaVersion) }
            // A higher schema version with no migration only raises the stored version here, where
            // Realm requires a migration. A lower version is accepted silently, where Realm
            // throws.
            if (store.version < configuration.schemaVersion) {
                configuration.migration?.migrate(DynamicRealm(store), store.version, configuration.schemaVersion)
                store.version = configuration.schemaVersion
            }
            return store
        }
    }
}

class DynamicRealm internal constructor(store: Store) : BaseRealm(store) {
    val schema get() = store.schema

    fun createObject(className: String) = DynamicRealmObject().also { store.table(className) += it }

    fun where(className: String) = RealmQuery<DynamicRealmObject>(this, className)

    companion object {
        @JvmStatic
        fun getInstance(configuration: RealmConfiguration) = DynamicRealm(Realm.open(configuration))
    }
}

class DynamicRealmObject : RealmObject() {
    internal val values = HashMap<String, Any?>()

    fun getString(fieldName: String) = values[fieldName] as String?

    fun setString(fieldName: String, value: String?) {
        values[fieldName] = value
    }
}

class RealmSchema internal constructor(private val store: Store) {
    private val classes = HashMap<String, RealmObjectSchema>()

    fun get(className: String) = classes[className]

    fun contains(className: String) = className in classes

    fun create(className: String) = RealmObjectSchema(store, className).also { classes[className] = it }

    fun remove(className: String) {
        classes.remove(className)
        store.tables.remove(className)
    }
}

class RealmObjectSchema internal constructor(private val store: Store, private val className: String) {
    fun interface Function {
        fun apply(obj: DynamicRealmObject)
    }

    private val fields = HashSet<String>()
    private val required = HashSet<String>()

    fun hasField(fieldName: String) = fieldName in fields

    fun isRequired(fieldName: String) = fieldName in required

    /**
     * The field type is ignored here, unlike Realm, which creates a column of that type.
     */
    fun addField(fieldName: String, fieldType: Class<*>) = apply { fields += fieldName }

    fun removeField(fieldName: String) = apply {
        fields -= fieldName
        transform { it.values.remove(fieldName) }
    }

    fun setRequired(fieldName: String, isRequired: Boolean) = apply {
        if (isRequired) required += fieldName else required -= fieldName
    }

    fun transform(function: Function) = apply {
        store.table(className).filterIsInstance<DynamicRealmObject>().forEach(function::apply)
    }
}

class RealmQuery<E> internal constructor(private val realm: BaseRealm, private val className: String) {
    private val conditions = ArrayList<(Any) -> Boolean>()

    /** A dotted field name reaches into a linked object. */
    fun equalTo(fieldName: String, value: String?) = apply { conditions += { valueOf(it, fieldName) == value } }

    @Suppress("UNCHECKED_CAST")
    fun findAll() = RealmResults(realm) {
        realm.store.table(className).filter { obj -> conditions.all { it(obj) } } as List<E>
    }
}

class RealmResults<E> internal constructor(
    private val realm: BaseRealm,
    private val find: () -> List<E>
) : AbstractList<E>() {
    override val size get() = find().size

    override fun get(index: Int) = find()[index]

    @Suppress("UNCHECKED_CAST")
    fun sort(fieldName: String) = RealmResults(realm) { find().sortedBy { valueOf(it, fieldName) as Comparable<Any>? } }

    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        realm.store.listeners += Listening(realm, this, listener)
    }
}

internal fun valueOf(obj: Any?, fieldName: String): Any? = fieldName.split('.').fold(obj) { value, name ->
    when (value) {
        null -> null
        is DynamicRealmObject -> value.values[name]
        else -> value.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(value)
    }
}
