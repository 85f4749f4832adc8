/*
 * Identifies a competitor by a type byte plus a numeric id.
 */
package com.zalbevia.student.response.vo.arena;

public class CompetitorIdentifier {

    public byte type;

    public long id;

}
