/*
 * Stores a module type, a function name and a list of value-to-step pairs, and looks up the step
 * index for a given result string.
 */
package com.alveren.habits.MessageFlow;

import com.alveren.habits.models.MessageCard;

import java.util.List;

/**
 * Flow item whose card type is always MessageCard.FUNCTION. Which step follows depends on the value the named
 * function returns.
 */
public class MessageFlowMethod extends MessageFlowItem {
    private List<ReturnValue> returnValues;
    private String mModuleType;
    private String mFunctionName;

    MessageFlowMethod(int next, String moduleType, String functionName, List<ReturnValue> returnValues) {
        super(next, MessageCard.FUNCTION);
        this.mModuleType = moduleType;
        this.mFunctionName = functionName;
        this.returnValues = returnValues;
    }

    public String getModuleType() {
        return mModuleType;
    }

    String getFunctionName() {
        return mFunctionName;
    }

    public List<ReturnValue> getReturnValues() {
        return returnValues;
    }

    /**
     * Scans in list order and returns the first pair whose value equals key exactly; with pairs
     * yes to 4 and no to 9, key no gives 9 and key maybe gives -1, meaning no match.
     */
    int getNextMatchingReturnValue(String key) {

        for (ReturnValue value : returnValues) {
            if (value.getValue().equals(key)) {
                return value.getNext();
            }
        }

        return -1;
    }
}
