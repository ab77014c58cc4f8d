/*
 * Defines the Firestore error codes and exception, settings holders, field references, and the
 * aggregates computed over a query's documents. Count counts documents. Sum and average read the
 * named field from each document's data, skip values that are missing or not a Number, and convert
 * the rest to Double.
 */
package plugin.firebase

import documents.DocumentResult

enum class StoreErrorCode { NOT_FOUND, UNAVAILABLE, UNKNOWN }

class StoreException(message: String?, @JvmField val code: StoreErrorCode, cause: Throwable? = null) :
    Exception(message, cause)

class StoreSettings(val cacheSettings: Any?, val persistenceEnabled: Boolean)

class DiskCacheConfig

class FieldRef(val name: String) {
    companion object {
        @JvmStatic
        fun of(name: String) = FieldRef(name)
    }
}

/**
 * One aggregate of a query, computed over its documents.
 */
abstract class Aggregate(val field: FieldRef?, val alias: String) {
    abstract fun compute(documents: List<DocumentResult>): Double?

    // The numbers that the documents hold in the field.
    protected fun numbers(documents: List<DocumentResult>) =
        documents.mapNotNull { it.data?.get(field!!.name) as? Number }.map { it.toDouble() }
}

class CountAggregate(field: FieldRef?, alias: String) : Aggregate(field, alias) {
    override fun compute(documents: List<DocumentResult>) = documents.size.toDouble()
}

class SumAggregate(field: FieldRef?, alias: String) : Aggregate(field, alias) {
    /**
     * Gives 0.0 when no document holds a number; a null field throws at the first document that
     * has data.
     */
    override fun compute(documents: List<DocumentResult>) = numbers(documents).sum()
}

class AverageAggregate(field: FieldRef?, alias: String) : Aggregate(field, alias) {
    /**
     * With no numbers the result is null rather than NaN; ages 36 and 41 average to 38.5.
     */
    override fun compute(documents: List<DocumentResult>) = numbers(documents).takeIf { it.isNotEmpty() }?.average()
}

class AggregateRequest(val documents: List<DocumentResult>, val aggregates: List<Aggregate>)
