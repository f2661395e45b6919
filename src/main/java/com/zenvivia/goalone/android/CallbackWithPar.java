/*
 * A Runnable with an empty run body and three public fields.
 */
package com.zenvivia.goalone.android;

class CallbackWithPar implements Runnable {
    public Object data;
    public String code;
    public String err;

    @Override
    public void run() {

    }
}
