// Stand-in for the Paho Android service's MqttTokenAndroid: an action's token, completed when MqttService reports back.
package org.eclipse.paho.android.service;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;

/**
 * Completion comes only through done, which sets the state and wakes waiters under the lock, then
 * calls the listener outside it.
 */
public class MqttTokenAndroid implements IMqttToken {
    // The mqttv3 token behind this one, where the service hands one back (publish).
    public IMqttToken delegate;
    private IMqttActionListener listener;
    private final String[] topics;
    private Object userContext;
    private boolean complete;
    private MqttException exception;

    public MqttTokenAndroid(MqttAndroidClient client, IMqttActionListener listener) {
        this(client, listener, null);
    }

    /**
     * The client argument is dropped, so getClient gives the delegate's client or null, where the
     * library's token returns the MqttAndroidClient it was built with.
     */
    public MqttTokenAndroid(MqttAndroidClient client, IMqttActionListener listener, String[] topics) {
        this.listener = listener;
        this.topics = topics;
    }

    // Marks the action done (failure null on success) and tells the listener.
    void done(Throwable failure) {
        synchronized (this) {
            complete = true;
            if (failure != null) {
                exception = failure instanceof MqttException ? (MqttException) failure : new MqttException(failure);
            }
            notifyAll();
        }
        if (listener == null) {
            return;
        }
        if (failure == null) {
            listener.onSuccess(this);
        } else {
            listener.onFailure(this, failure);
        }
    }

    @Override
    public void waitForCompletion() throws MqttException {
        waitForCompletion(-1);
    }

    @Override
    public synchronized void waitForCompletion(long timeout) throws MqttException {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (!complete) {
                long left = end - System.currentTimeMillis();
                if (timeout < 0) {
                    wait();
                } else if (left > 0) {
                    wait(left);
                } else {
                    throw new MqttException(MqttException.REASON_CODE_CLIENT_TIMEOUT);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait with an MqttException, where the library's token swallows
            // it and returns.
            throw new MqttException(e);
        }
        if (exception != null) {
            throw exception;
        }
    }

    @Override
    public synchronized boolean isComplete() {
        return complete;
    }

    @Override
    public synchronized MqttException getException() {
        return exception;
    }

    @Override
    public void setActionCallback(IMqttActionListener listener) {
        this.listener = listener;
    }

    @Override
    public IMqttActionListener getActionCallback() {
        return listener;
    }

    @Override
    public IMqttAsyncClient getClient() {
        return delegate == null ? null : delegate.getClient();
    }

    @Override
    public String[] getTopics() {
        return topics;
    }

    @Override
    public void setUserContext(Object userContext) {
        this.userContext = userContext;
    }

    @Override
    public Object getUserContext() {
        return userContext;
    }

    @Override
    public int getMessageId() {
        return delegate == null ? 0 : delegate.getMessageId();
    }

    @Override
    public int[] getGrantedQos() {
        return delegate == null ? null : delegate.getGrantedQos();
    }

    @Override
    public boolean getSessionPresent() {
        return delegate != null && delegate.getSessionPresent();
    }

    @Override
    public MqttWireMessage getResponse() {
        return delegate == null ? null : delegate.getResponse();
    }
}
