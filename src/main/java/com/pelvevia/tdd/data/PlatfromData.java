/*
 * Holds one response of platform entries: a total count and a list of rows, each with a name and
 * an id. The total is stored on its own and is not derived from the list, so it can differ from
 * rows.size().
 */
package com.pelvevia.tdd.data;

import java.util.List;

public class PlatfromData {
    private int total;//int 平台总数
    private List<Platfrom> rows;//list 平台列表

    public List<Platfrom> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public void setRows(List<Platfrom> rows) {
        this.rows = rows;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * A non-static inner class, so each Platfrom instance is bound to an enclosing PlatfromData
     * and can only be created through one.
     */
    public class Platfrom{
        private String name;//string 平台名称
        private String platformId;//string 平台id

        public String getName() {
            return name;
        }

        public String getPlatformId() {
            return platformId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPlatformId(String platformId) {
            this.platformId = platformId;
        }
    }
}
