/*
 * Contract for a serializable command that returns an int status.
 */
package com.tellelio.agent.server.action;

import java.io.Serializable;

/**
 * Action
 * 
 */
public interface Action extends Serializable {
    int execute(Object inDataObj) throws Exception;
}
