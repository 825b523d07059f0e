/*
 * Collects SQL WHERE fragments and their positional arguments, then joins them into one selection
 * string plus an argument array. Each filter helper chains addWhere and addLikeClause and returns
 * the same builder, so calls can be strung together before build.
 */
package me.welretor.ui.exhibitor

import android.database.DatabaseUtils
import android.util.Pair
import me.welretor.cache.CacheManager

class FilterQueryBuilder {
    private val whereClauses = mutableListOf<String>()
    private val whereArgs = mutableListOf<String>()
    private var groupByClause: String? = null

    fun filterFavorites(filter: String?): FilterQueryBuilder {
        val favoriteExhibitors = CacheManager.getInstance().agendaIds
        return addWhere("items.id in (${favoriteExhibitors.joinToString(",")})")
            .addLikeClause("items.name", filter)
    }

    fun filterBooth(filter: String?): FilterQueryBuilder =
            addWhere("items.booth_identifier != 0")
                    .addLikeClause("items.booth_identifier", filter)

    fun filterByGroup(filterGroupId: String, filter: String?): FilterQueryBuilder =
            addWhere("filter.filter_group_id = ?", filterGroupId)
                    .addLikeClause("filter_name", filter)

    fun groupBy(groupBy: String): FilterQueryBuilder {
        groupByClause = "group by $groupBy"
        return this
    }

    fun addWhere(expression: String, vararg arguments: String): FilterQueryBuilder {
        whereClauses.add(expression)
        whereArgs.addAll(arguments)
        return this
    }

    fun addLikeClause(columnName: String, filter: String?): FilterQueryBuilder {
        if (filter != null) {
            // The filter is wrapped in % for a substring match and escaped into a quoted literal.
            // It is therefore embedded in the text and adds no entry to whereArgs. A null filter
            // adds no clause.
            val searchText = DatabaseUtils.sqlEscapeString("%$filter%")
            whereClauses.add("$columnName like $searchText")
        }
        return this
    }

    /**
     * Each clause is put in parentheses and joined with AND inside an outer pair, so clauses a and
     * b give "((a) AND (b))". With no clauses and no grouping, the result is an empty string.
     */
    fun build(): Pair<String, Array<String>> {
        val queryBuilder = StringBuilder()
        if (whereClauses.isNotEmpty()) {
            queryBuilder.append("(")
            whereClauses.forEachIndexed { index, clause ->
                if (index > 0) {
                    queryBuilder.append(" AND ")
                }
                queryBuilder.append("(")
                        .append(clause)
                        .append(")")
            }
            queryBuilder.append(")")
        }

        if (!groupByClause.isNullOrBlank()) {
            queryBuilder.append(" ")
                    .append(groupByClause)
        }

        return Pair(queryBuilder.toString(), whereArgs.toTypedArray())
    }
}
