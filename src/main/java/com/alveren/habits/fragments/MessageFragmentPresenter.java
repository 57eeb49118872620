/*
 * Keeps the view interface passed to it; no other behaviour is defined yet.
 */
package com.alveren.habits.fragments;

public class MessageFragmentPresenter {
    private IMessageFragmentView messageFragmentView;

    public MessageFragmentPresenter(IMessageFragmentView messageFragmentView){
        this.messageFragmentView = messageFragmentView;
    }

}
