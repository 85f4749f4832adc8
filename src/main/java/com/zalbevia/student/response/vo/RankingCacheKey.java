/*
 * Key made of a scope and an order value, with equals and hashCode both built on those two fields.
 */
package com.zalbevia.student.response.vo;

public class RankingCacheKey implements Comparable{

    public Integer scope;

    public Integer order;

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    @Override
    public int hashCode() {
        // Equal keys have equal scope and order, so they also get the same product here.
        return scope.hashCode() * order.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RankingCacheKey)) return false;

        RankingCacheKey other = (RankingCacheKey) obj;
        // Two keys match only when both scope and order are equal.
        return scope.equals(other.scope) && order.equals(other.order);
    }
}
