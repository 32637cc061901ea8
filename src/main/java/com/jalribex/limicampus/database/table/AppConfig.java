package com.jalribex.limicampus.database.table;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * App settings row. Nothing reads or writes it yet; the table exists because the session
 * registers its DAO.
 */
@Entity
public class AppConfig {

    @Id
    private Long id;

    public AppConfig(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
