/*
 * Row type for permissions_table: a string primary key plus boolean flags grouped as voice, chat,
 * phone and status. The first three groups default to false and the status group defaults to true.
 * Every new instance gets its own id at construction, and toString prints every field.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.permissions;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "permissions_table")
public class PermissionsData {

    @PrimaryKey
    @NonNull
    public String unique_id;

    public boolean voice_single=false;
    public boolean voice_all=false;
    public boolean voice_dispatch=false;

    public boolean chat_single=false;
    public boolean chat_all=false;
    public boolean chat_dispatch=false;

    public boolean phone_single=false;
    public boolean phone_all=false;
    public boolean phone_dispatch=false;

    public boolean status_approach=true;
    public boolean status_iamthere=true;
    public boolean status_begin=true;
    public boolean status_end=true;
    public boolean status_busy=true;

  /**
   * The id is the object's hash code followed directly by the current epoch milliseconds, with no
   * separator: hash code 7 at time 250 gives "7250", and a negative hash code adds a leading minus
   * sign. Each instance gets a new id, so inserting a freshly built object adds a row rather than
   * replacing an existing one, unless unique_id is set to match that row.
   */
  public PermissionsData(){
        Date now = new Date();
        long msDiff = now.getTime();
        this.unique_id = "" + this.hashCode() + msDiff;
    }


    @Override
    public String toString() {
        return "PermissionsData{" +
                "unique_id='" + unique_id + '\'' +
                ", voice_single=" + voice_single +
                ", voice_all=" + voice_all +
                ", voice_dispatch=" + voice_dispatch +
                ", chat_single=" + chat_single +
                ", chat_all=" + chat_all +
                ", chat_dispatch=" + chat_dispatch +
                ", phone_single=" + phone_single +
                ", phone_all=" + phone_all +
                ", phone_dispatch=" + phone_dispatch +
                ", status_approach=" + status_approach +
                ", status_iamthere=" + status_iamthere +
                ", status_begin=" + status_begin +
                ", status_end=" + status_end +
                ", status_busy=" + status_busy +
                '}';
    }
}
