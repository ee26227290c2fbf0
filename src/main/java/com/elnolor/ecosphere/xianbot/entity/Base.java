package com.elnolor.ecosphere.xianbot.entity;

/**
 * Common part of the stored records: the row id.
 */
public class Base {
    protected int id;
}
