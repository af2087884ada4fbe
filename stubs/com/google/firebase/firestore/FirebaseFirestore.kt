// A small in-memory replacement for Cloud Firestore, written for this project from the app's
// calls (not the vendor's code). One database per process; documents live under slash paths
// at any depth, listeners run synchronously on the writing thread.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.Timestamp
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseFirestore private constructor() {
    private val docs = sortedMapOf<String, Map<String, Any?>>()
    private val watches = CopyOnWriteArrayList<Watch>()

    private class Watch(val touches: (String) -> Boolean, val fire: () -> Unit) {
        @Volatile var on = true
    }

    fun collection(path: String) = CollectionReference(this, path)

    internal fun read(path: String): DocumentSnapshot =
        synchronized(this) { DocumentSnapshot(path.substringAfterLast('/'), docs[path]?.let(::copyMap)) }

    internal fun children(coll: String): List<DocumentSnapshot> = synchronized(this) {
        docs.filterKeys { it.substringBeforeLast('/') == coll }.map { (p, d) -> DocumentSnapshot(p.substringAfterLast('/'), copyMap(d)) }
    }

    internal fun newId(coll: String): String = synchronized(this) {
        generateSequence { (1..20).map { ID_CHARS.random() }.joinToString("") }
            .first { "$coll/$it" !in docs }
    }

    /** Stores what [change] makes of the document's old fields at [path]; null deletes it. */
    internal fun write(path: String, mustExist: Boolean = false, change: (Map<String, Any?>?) -> Map<String, Any?>?): Task<Void> =
        synchronized(this) {
            val old = docs[path]
            if (mustExist && old == null) return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: $path"))
            val new = change(old)
            if (new != null) docs[path] = new else if (docs.remove(path) == null) return Tasks.forResult(null)
            watches.filter { it.on && it.touches(path) }.forEach { if (it.on) it.fire() }
            Tasks.forResult(null)
        }

    internal fun <T> listen(touches: (String) -> Boolean, snapshot: () -> T, listener: EventListener<T>): ListenerRegistration =
        synchronized(this) {
            val w = Watch(touches) { listener.onEvent(snapshot(), null) }
            watches += w
            w.fire()
            ListenerRegistration { synchronized(this) { w.on = false; watches -= w } }
        }

    companion object {
        private val instance = FirebaseFirestore()
        fun getInstance(): FirebaseFirestore = instance
    }
}

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val max: Long? = null,
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?) = Query(db, path, filters + (field to value), orders, max)
    fun orderBy(field: String, direction: Direction = Direction.ASCENDING) = Query(db, path, filters, orders + (field to direction), max)
    fun limit(n: Long) = Query(db, path, filters, orders, n)

    private fun run(): QuerySnapshot {
        var list = db.children(path).filter { d ->
            filters.all { (f, v) -> d.has(f) && same(d.get(f), v) } && orders.all { d.has(it.first) }
        }
        for ((f, dir) in orders.reversed()) {
            val asc = Comparator<DocumentSnapshot> { a, b -> compare(a.get(f), b.get(f)) }
            list = list.sortedWith(if (dir == Direction.ASCENDING) asc else asc.reversed())
        }
        return QuerySnapshot(if (max != null) list.take(max.toInt()) else list)
    }

    fun get(): Task<QuerySnapshot> = Tasks.forResult(run())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        db.listen({ it.substringBeforeLast('/') == path }, ::run, listener)
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    fun document(id: String) = DocumentReference(db, "$path/$id")

    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val ref = document(db.newId(path))
        ref.set(data)
        return Tasks.forResult(ref)
    }
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    fun collection(id: String) = CollectionReference(db, "$path/$id")
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(db.read(path))
    fun set(data: Map<String, Any?>): Task<Void> = db.write(path) { put(emptyMap(), data, deep = false) }
    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> = db.write(path) { put(it.orEmpty(), data, deep = true) }
    /**
     * Keys are stored as they stand, so a dotted key becomes one top-level field, unlike
     * Firestore, which reads it as a path into nested maps.
     */
    fun update(data: Map<String, Any?>): Task<Void> = db.write(path, mustExist = true) { put(it.orEmpty(), data, deep = false) }
    fun delete(): Task<Void> = db.write(path) { null }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        db.listen({ it == path }, { db.read(path) }, listener)
}

class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {
    fun exists(): Boolean = fields != null
    internal fun has(field: String) = fields?.containsKey(field) == true
    fun get(field: String): Any? = fields?.get(field)
    /**
     * A field of another type gives null here, unlike Firestore, which throws.
     */
    fun getString(field: String): String? = get(field) as? String
    fun getBoolean(field: String): Boolean? = get(field) as? Boolean
    fun getLong(field: String): Long? = (get(field) as? Number)?.toLong()
    fun getTimestamp(field: String): Timestamp? = get(field) as? Timestamp
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

sealed class FieldValue {
    internal object Delete : FieldValue()
    internal object ServerTimestamp : FieldValue()
    internal class ArrayUnion(val items: List<Any?>) : FieldValue()

    companion object {
        fun delete(): FieldValue = Delete
        fun serverTimestamp(): FieldValue = ServerTimestamp
        fun arrayUnion(vararg elements: Any?): FieldValue = ArrayUnion(elements.toList())
    }
}

/** Only [merge] is made, so a set with options always merges. */
class SetOptions private constructor() {
    companion object {
        private val MERGE = SetOptions()
        fun merge() = MERGE
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : FirebaseException(message)

private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

/** [base] with [data] written over it: field values resolved and copied, nested maps merged when [deep]. */
private fun put(base: Map<String, Any?>, data: Map<*, *>, deep: Boolean): Map<String, Any?> {
    val out = LinkedHashMap(base)
    for ((k, v) in data) {
        val key = k.toString()
        when {
            // Also allowed in a set without merge, unlike Firestore, which throws for delete
            // there.
            v === FieldValue.Delete -> out.remove(key)
            // Resolved at once to the local clock, unlike Firestore, which fills it in on the
            // server and shows null for it until then.
            v === FieldValue.ServerTimestamp -> out[key] = Timestamp.now()
            v is FieldValue.ArrayUnion -> out[key] = v.items.map(::copy)
                .fold((out[key] as? List<*>).orEmpty()) { list, x -> if (x in list) list else list + x }
            deep && v is Map<*, *> -> out[key] = put((out[key] as? Map<*, *>)?.let(::copyMap).orEmpty(), v, true)
            else -> out[key] = copy(v)
        }
    }
    return out
}

private fun copyMap(m: Map<*, *>) = put(emptyMap(), m, false)

/** A deep copy in the store's own value types: whole numbers as Long, floats as Double. */
private fun copy(v: Any?): Any? = when (v) {
    is Map<*, *> -> copyMap(v)
    is List<*> -> v.map(::copy)
    is Int, is Short, is Byte -> (v as Number).toLong()
    is Float -> v.toDouble()
    else -> v
}

private fun same(a: Any?, b: Any?) = copy(a) == copy(b)

/**
 * Values of different types are ordered by Java class name, unlike Firestore's fixed order of
 * value types.
 */
private fun compare(a: Any?, b: Any?): Int = when {
    a is Long && b is Long -> a.compareTo(b)
    a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
    a is Comparable<*> && b != null && a::class == b::class -> compareValues(a, b as Comparable<*>)
    else -> (a?.javaClass?.name ?: "").compareTo(b?.javaClass?.name ?: "")
}
