package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The IM (EaseMob) login of an app account, as IMservice.connectionBusiness hands it out.
 */
@DatabaseTable(tableName = "EaseUser")
public class EaseUser {

    @DatabaseField(columnName = "accountId")
    private String accountId;
    /** IM user name. */
    @DatabaseField
    private String name;
    @DatabaseField
    private String password;
    /** Avatar shown for this user in chat. */
    @DatabaseField
    private String headUrl;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
