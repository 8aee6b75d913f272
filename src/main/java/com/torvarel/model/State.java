package com.torvarel.model;

/**
 * A US state of the state picker, built from the state name and code arrays. Local only.
 */
public class State {

    private int stateId;
    private String stateName;
    private String stateCode;

    public State(int stateId, String stateName, String stateCode) {
        this.stateId = stateId;
        this.stateName = stateName;
        this.stateCode = stateCode;
    }

    public int getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public String getStateCode() {
        return stateCode;
    }
}
