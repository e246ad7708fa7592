/*
 * Local database record for one chat message. It is stored through Sugar ORM so it can be queried
 * by column, and is filled from the server-side ResponseMassagesModel either in the constructor or
 * through setModel. Other chat code looks records up by their ID_MESSAGES, SENDER, RECEIVER and
 * STATUS columns, changes status strings such as READED or DELETED, and saves them back.
 */
package de.dravaria.moduls.chats.model;

import android.support.annotation.Keep;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table
@Keep
public class ResponseMassagesModelSugar extends SugarRecord implements Serializable {

    /**
     * Message id from the server, distinct from the local row id that SugarRecord's getId returns;
     * incoming pushes are matched to stored rows on this column.
     */
    private String idMessages;
    private String sender;
    private String receiver;
    private String status;
    private long sentDate;
    private long readDate;
    private long receivedDate;
    private long edited;
    private String messageType;
    private String data;
    private String responseData;
    /**
     * Unlike the other dates, which are longs, the response date is kept as a string.
     */
    private String  responseDate;

    /**
     * No-argument constructor, which Sugar ORM needs to create records when reading rows.
     */
    public ResponseMassagesModelSugar() {
    }

    /**
     * Copies every field of the server model, mapping its id to idMessages; nothing is stored
     * until save is called.
     */
    public ResponseMassagesModelSugar (ResponseMassagesModel model){
        setIdMessages(model.getId());
        setData(model.getData());
        setEdited(model.getEdited());
        setMessageType(model.getMessageType());
        setReadDate(model.getReadDate());
        setReceivedDate(model.getReceivedDate());
        setReceiver(model.getReceiver());
        setResponseData(model.getResponseData());
        setResponseDate(model.getResponseDate());
        setSender(model.getSender());
        setSentDate(model.getSentDate());
        setStatus(model.getStatus());
    }


    public String getResponseDate() {
        return responseDate;
    }

    public void setResponseDate(String responseDate) {
        this.responseDate = responseDate;
    }

    /**
     * Two records are equal when this idMessages ends with the other's; a null argument or a null
     * id on either side gives false, and every other field is ignored.
     */
    @Override
    public boolean equals(Object o) {

        ResponseMassagesModelSugar responceMassagesModel = (ResponseMassagesModelSugar) o;
        if (responceMassagesModel != null && getIdMessages() != null && responceMassagesModel.getIdMessages() != null) {
            return getIdMessages().endsWith(responceMassagesModel.getIdMessages());
        }
        return false;
    }

    public String getIdMessages() {
        return idMessages;
    }

    public void setIdMessages(String idMessages) {
        this.idMessages = idMessages;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getSentDate() {
        return sentDate;
    }

    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }

    public long getReadDate() {
        return readDate;
    }

    public void setReadDate(long readDate) {
        this.readDate = readDate;
    }

    public long getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(long receivedDate) {
        this.receivedDate = receivedDate;
    }

    public long getEdited() {
        return edited;
    }

    public void setEdited(long edited) {
        this.edited = edited;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    /**
     * Does the same copy as the copying constructor, but onto an existing record. It returns this
     * so a caller can chain save and update the stored row in place.
     */
    public ResponseMassagesModelSugar setModel(ResponseMassagesModel model) {
        setIdMessages(model.getId());
        setData(model.getData());
        setEdited(model.getEdited());
        setMessageType(model.getMessageType());
        setReadDate(model.getReadDate());
        setReceivedDate(model.getReceivedDate());
        setReceiver(model.getReceiver());
        setResponseData(model.getResponseData());
        setResponseDate(model.getResponseDate());
        setSender(model.getSender());
        setSentDate(model.getSentDate());
        setStatus(model.getStatus());
        return this;
    }

    /**
     * Prints every field by name; null strings appear as null inside the quotes.
     */
    @Override
    public String toString() {
        return "ResponseMassagesModelSugar{" +
                "idMessages='" + idMessages + '\'' +
                ", sender='" + sender + '\'' +
                ", receiver='" + receiver + '\'' +
                ", status='" + status + '\'' +
                ", sentDate=" + sentDate +
                ", readDate=" + readDate +
                ", receivedDate=" + receivedDate +
                ", edited=" + edited +
                ", messageType='" + messageType + '\'' +
                ", data='" + data + '\'' +
                ", responseData='" + responseData + '\'' +
                ", responseDate='" + responseDate + '\'' +
                '}';
    }
}
