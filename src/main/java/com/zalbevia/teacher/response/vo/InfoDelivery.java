/*
 * Basic personal details: name, alias and a nullable Long birthday.
 */
package com.zalbevia.teacher.response.vo;

public class InfoDelivery {
    public String name;
    public String alias;
    public Long birthday;
}
