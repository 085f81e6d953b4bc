package com.lorvimex.restlibrary.ekito.simpleKML.model;

import java.util.ArrayList;

/**
 * The text of a coordinates element: tuples separated by white space, in file order.
 */
public class Coordinates {

    private ArrayList<Coordinate> list = new ArrayList<Coordinate>();

    public Coordinates(String text) {
        for (String tuple : text.trim().split("\\s+")) {
            if (tuple.length() > 0)
                list.add(new Coordinate(tuple));
        }
    }

    public ArrayList<Coordinate> getList() {
        return list;
    }
}
