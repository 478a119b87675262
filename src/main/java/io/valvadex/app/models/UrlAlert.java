/*
 * Holds one alert record as a plain mutable bean. Each private field has a matching getter and
 * setter that store and return the value unchanged, with no validation, defaults or derived
 * values. Primitive fields start at zero and reference fields at null until they are set. Because
 * no field is transient, Java object serialization writes every one of them.
 */
package io.valvadex.app.models;

import java.io.Serializable;
import java.util.Date;

public class UrlAlert implements Serializable {

    /**
     * The identifier is a long, while the other id-like fields are int or String, so code copying
     * ids between them must convert.
     */
    private long id;

    private String host;

    /**
     * Date setters keep the caller's own object and getters return that same object. Changing a
     * Date after setting or reading it therefore changes this alert as well.
     */
    private Date update_time;

    private Date time_stamp;


    private int zid;


    private String host_group_name;

    private int event_id;

    private int trigger_id;

    private String severity;

    private String status;

    private String value;

    /**
     * Kept as an int rather than a boolean. This class gives no meaning to particular values, and
     * 0 is the unset state.
     */
    private int acknowledged;

    private String update_status;

    /**
     * The device identifier is a String while event and trigger identifiers are int, so numeric
     * handling can't be assumed for it.
     */
    private String device_id;

    private String plugin_text_key;

    private String source_type;

    private String notification;

    /**
     * Accessor names keep the snake_case field names, such as getUpdate_time, so anything that
     * maps by property name sees exactly these names.
     */
    public long getId(){
        return id;
    }
    public void setId(final long id){
        this.id = id;
    }

    public String getHost(){
        return host;
    }
    public void setHost(final String host){
        this.host = host;
    }

    public Date getUpdate_time(){
        return update_time;
    }
    public void setUpdate_time(final Date update_time){
        this.update_time = update_time;
    }


    public Date getTime_stamp(){
        return time_stamp;
    }
    public void setTime_stamp(final Date time_stamp){
        this.time_stamp = time_stamp;
    }



    public int getZid(){
        return zid;
    }
    public void setZid(int zid){
        this.zid = zid;
    }

    public String getHost_group_name(){
        return host_group_name;
    }
    public void setHost_group_name(String host_group_name){
        this.host_group_name = host_group_name;
    }

    public int getEvent_id(){
        return event_id;
    }
    public void setEvent_id(int event_id){
        this.event_id = event_id;
    }

    public int getTrigger_id(){
        return trigger_id;
    }
    public void setTrigger_id(int trigger_id){
        this.trigger_id = trigger_id;
    }

    public String getSeverity(){
        return severity;
    }
    public void setSeverity(String severity){
        this.severity = severity;
    }

    public String getStatus(){
        return status;
    }
    public void setStatus(String status){
        this.status = status;
    }

    public String getValue(){
        return value;
    }
    public void setValue(String value){
        this.value = value;
    }

    public int getAcknowledged(){
        return acknowledged;
    }
    public void setAcknowledged(int acknowledged){
        this.acknowledged = acknowledged;
    }

    public String getUpdate_status(){
        return update_status;
    }
    public void setUpdate_status(String update_status){
        this.update_status = update_status;
    }

    public String getDevice_id(){
        return device_id;
    }
    public void setDevice_id(String device_id){
        this.device_id = device_id;
    }

    public String getPlugin_text_key(){
        return plugin_text_key;
    }
    public void setPlugin_text_key(String plugin_text_key){
        this.plugin_text_key = plugin_text_key;
    }


    public String getSource_type(){
        return source_type;
    }
    public void setSource_type(String source_type){
        this.source_type = source_type;
    }

    public String getNotification(){
        return notification;
    }
    public void setNotification(String notification){
        this.notification = notification;
    }
}
