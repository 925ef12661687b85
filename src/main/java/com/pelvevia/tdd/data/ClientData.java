/*
 * Pairs a list of ClientBody records with a total kept as a string. Nothing ties total to the
 * list's size.
 */
package com.pelvevia.tdd.data;

import java.util.List;

public class ClientData {


    private List<ClientBody> list;
    private String total;

    public List<ClientBody> getList() {
        return list;
    }

    public String getTotal() {
        return total;
    }

    public void setList(List<ClientBody> list) {
        this.list = list;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
