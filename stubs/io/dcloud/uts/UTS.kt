// Stand-in for DCloud's UTS runtime (no registry serves it): the members the plug-in calls.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/** The host sets its app context and page activity. */
object UTSAndroid {
    var context: Context? = null
    var activity: Activity? = null
    fun getAppContext(): Context? = context
    fun getUniActivity(): Activity? = activity
}

abstract class UTSCallback {
    var fnJS: Any? = null
    abstract fun invoke(vararg args: Any?): Any?
}

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull

open class UTSObject

class UTSArray<E> : ArrayList<E>() {
    val length: Number get() = size
    fun push(vararg items: E): Number { addAll(items); return size }
    operator fun get(index: Number): E = super.get(index.toInt())
}

/** A JavaScript object; the declared properties of a subclass are keys too. */
open class UTSJSONObject {
    private val map = LinkedHashMap<String, Any?>()

    private fun fields(): List<Field> = if (javaClass == UTSJSONObject::class.java) emptyList()
        else javaClass.declaredFields.filter { !it.isSynthetic && !Modifier.isStatic(it.modifiers) }.onEach { it.isAccessible = true }

    fun keys(): List<String> = fields().map { it.name } + map.keys

    fun get(key: String): Any? {
        val field = fields().find { it.name == key } ?: return map[key]
        return field.get(this)
    }

    fun getNumber(key: String): Number? = get(key) as? Number

    fun set(key: String, value: Any?) {
        val field = fields().find { it.name == key }
        if (field != null) field.set(this, value) else map[key] = value
    }

    override fun toString(): String = keys().joinToString(",", "{", "}") { "\"$it\":" + json(get(it)) }

    private fun json(value: Any?): String = when (value) {
        is String -> "\"$value\""
        is List<*> -> value.joinToString(",", "[", "]") { json(it) }
        else -> value.toString()
    }

    companion object {
        fun assign(target: UTSJSONObject, vararg sources: UTSJSONObject): UTSJSONObject {
            sources.forEach { source -> source.keys().forEach { target.set(it, source.get(it)) } }
            return target
        }
    }
}

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))
    fun warn(vararg args: Any?) = System.err.println(args.joinToString(" "))
}

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.inc(): Number = if (this is Int) this + 1 else toDouble() + 1

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

/** JavaScript's replace with a string pattern: only the first match is replaced. */
fun String.replace(pattern: String, replacement: String): String = replaceFirst(pattern, replacement)
