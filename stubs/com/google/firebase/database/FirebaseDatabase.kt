/*
 * Stand-in for the Firebase Realtime Database, which no registry here serves and whose server can't
 * be reached: one tree of data in memory, shared by every screen of the process, with only the
 * members the app calls. Listeners and tasks are answered through the main looper, as Firebase does.
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

import java.util.TreeMap

class FirebaseDatabase private constructor() {
    /** The whole tree: null where nothing is stored, a leaf, or a sorted map of children; never changed in place. */
    private var root: Any? = null
    private val listeners = ArrayList<Pair<List<String>, ValueEventListener>>()
    private var lastPushId = 0L

    fun getReference(path: String) = DatabaseReference(this, segments(path))

    /**
     * Firebase push keys are 20 characters mixing time and randomness; these count up from
     * -000000000000001, zero-padded so key order is push order.
     */
    internal fun nextPushKey() = String.format("-%015d", ++lastPushId)

    internal fun listen(path: List<String>, listener: ValueEventListener, once: Boolean) {
        if (!once) listeners.add(path to listener)
        deliver(path to listener, valueAt(root, path), once)
    }

    internal fun unlisten(path: List<String>, listener: ValueEventListener) {
        listeners.remove(path to listener)
    }

    internal fun write(path: List<String>, value: Any?): Task<Void> {
        val before = root
        root = replaced(root, path, value)
        for ((listened, listener) in listeners) {
            val now = valueAt(root, listened)
            if (valueAt(before, listened) != now) deliver(listened to listener, now, false)
        }
        val done = TaskCompletionSource<Void>()
        mainThread.post { done.setResult(null) }
        return done.task
    }

    /** A listener removed before its turn hears nothing more. */
    private fun deliver(listening: Pair<List<String>, ValueEventListener>, value: Any?, once: Boolean) {
        mainThread.post { if (once || listening in listeners) listening.second.onDataChange(DataSnapshot(value)) }
    }

    private fun replaced(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val children = TreeMap<String, Any>(node as? Map<String, Any> ?: emptyMap())
        val child = replaced(children[path[0]], path.subList(1, path.size), value)
        if (child == null) children.remove(path[0]) else children[path[0]] = child
        return if (children.isEmpty()) null else children
    }

    companion object {
        private val instance = FirebaseDatabase()
        private val mainThread get() = Handler(Looper.getMainLooper())

        @JvmStatic
        fun getInstance() = instance

        internal fun segments(path: String) = path.split('/').filter { it.isNotEmpty() }

        internal fun valueAt(node: Any?, path: List<String>): Any? =
                path.fold(node) { current, key -> (current as? Map<*, *>)?.get(key) }
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    val key: String?
        get() = path.lastOrNull()

    fun child(path: String) = DatabaseReference(database, this.path + FirebaseDatabase.segments(path))

    fun push() = DatabaseReference(database, path + database.nextPushKey())

    fun setValue(value: Any?) = database.write(path, stored(value))

    fun removeValue() = database.write(path, null)

    /** Everything is held in memory already. */
    fun keepSynced(keepSynced: Boolean) {}

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener, false)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = database.listen(path, listener, true)

    fun removeEventListener(listener: ValueEventListener) = database.unlisten(path, listener)

    /** A String, number or Boolean is a leaf; an object becomes its properties, named as its getters name them. */
    private fun stored(value: Any?): Any? {
        // Firebase reads whole numbers back as Long and also stores an object's public fields and
        // is-getters; here numbers keep their type and only get-getters are stored.
        if (value == null || value is String || value is Number || value is Boolean) return value
        val properties = TreeMap<String, Any>()
        for (getter in value.javaClass.methods) {
            if (getter.name.length > 3 && getter.name.startsWith("get") && getter.parameterCount == 0 &&
                    getter.declaringClass != Any::class.java) {
                val property = stored(getter.invoke(value)) ?: continue
                properties[getter.name[3].lowercaseChar() + getter.name.substring(4)] = property
            }
        }
        return if (properties.isEmpty()) null else properties
    }
}

class DataSnapshot internal constructor(private val value: Any?) {
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.values?.map { DataSnapshot(it) } ?: emptyList()

    val childrenCount: Long
        get() = (value as? Map<*, *>)?.size?.toLong() ?: 0L

    fun exists() = value != null

    fun child(path: String) = DataSnapshot(FirebaseDatabase.valueAt(value, FirebaseDatabase.segments(path)))

    fun hasChild(path: String) = child(path).exists()

    /**
     * Builds the object through its no-argument constructor and fills it by the stored names, through
     * its public setters or public fields; a name with neither stays as the constructor left it.
     */
    fun <T> getValue(valueType: Class<T>): T? {
        // Firebase converts numbers to the property's type, such as Long to Int; this stub passes
        // the stored value to the setter or field as it is.
        if (value == null || valueType.isInstance(value)) return valueType.cast(value)
        val properties = value as? Map<*, *>
                ?: error("Can't convert ${value.javaClass.name} to ${valueType.name}")
        val result = valueType.getDeclaredConstructor().newInstance()
        for ((name, property) in properties) {
            val setterName = "set" + (name as String).replaceFirstChar { it.uppercaseChar() }
            val setter = valueType.methods.firstOrNull { it.name == setterName && it.parameterCount == 1 }
            if (setter != null) setter.invoke(result, property)
            else valueType.fields.firstOrNull { it.name == name }?.set(result, property)
        }
        return result
    }
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

/** Handed to onCancelled; the in-memory tree never cancels a listener. */
class DatabaseError private constructor()
