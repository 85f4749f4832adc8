/*
 * Key built from a ranking scope and a ranking order.
 */
package com.zalbevia.teacher.response.vo;

/**
 * 班级级别-scope, 排序维度-order
 */

public class RankingCacheKey implements Comparable{
    public Integer scope;
    public Integer order;

    @Override
    public int hashCode() {
        // Integer.hashCode is the value itself, so scope 1 with order 3 hashes to 3, as does scope
        // 3 with order 1; equals still tells them apart. Both fields must be non-null before the
        // key is hashed or compared.
        int sum = scope.hashCode() * order.hashCode();
        return sum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RankingCacheKey)) {
            return false;
        }
        RankingCacheKey key = (RankingCacheKey) o;
        // 比较每个成员
        return (this.scope.equals(key.scope) && this.order.equals(key.order));
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
