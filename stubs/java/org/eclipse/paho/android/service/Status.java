// Stand-in for the Paho Android service's Status: how an action the service ran ended.
package org.eclipse.paho.android.service;

public enum Status {
    OK, ERROR
}
