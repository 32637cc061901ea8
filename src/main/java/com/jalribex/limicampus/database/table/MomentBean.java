package com.jalribex.limicampus.database.table;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Saved moment row. Nothing reads or writes it yet; the table exists because the session
 * registers its DAO.
 */
@Entity
public class MomentBean {

    @Id
    private Long id;

    public MomentBean(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
