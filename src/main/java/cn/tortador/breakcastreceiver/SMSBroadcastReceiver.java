/*
 * BroadcastReceiver that joins all the PDU parts of an incoming SMS into one text and hands it to
 * a listener set beforehand. It does nothing when the listener, the extras or the pdus are
 * missing.
 */
package cn.tortador.breakcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * 短信接收广播，把收到的短信内容交给监听器（用于自动填写验证码）
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
    private MessageListener messageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || messageListener == null) {
            return;
        }
        Object[] pdus = (Object[]) extras.get("pdus");
        if (pdus == null) {
            return;
        }
        // The format extra tells createFromPdu whether the PDUs are 3GPP or 3GPP2.
        String format = extras.getString("format");
        StringBuilder message = new StringBuilder();
        // A long message arrives split across several PDUs, and appending them in order rebuilds
        // the full body; parts without a body are skipped.
        for (Object pdu : pdus) {
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (smsMessage != null && smsMessage.getMessageBody() != null) {
                message.append(smsMessage.getMessageBody());
            }
        }
        messageListener.onReceived(message.toString());
    }

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public interface MessageListener {
        void onReceived(String message);
    }
}
