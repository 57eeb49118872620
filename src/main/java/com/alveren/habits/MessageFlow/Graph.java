/*
 * Holds a flow step that shows a graph of a given kind with accompanying text, and maps text
 * identifiers to graph kinds.
 */
package com.alveren.habits.MessageFlow;

public class Graph extends MessageFlowItem {

    public enum GraphType {
        ACTIVITY("activity"),
        FOOD("food"),
        GLUCOSE("glucose"),
        WEIGHT("weight");

        private String identifier;

        GraphType(String identifier) {
            this.identifier = identifier;
        }

        /**
         * Exact, case-sensitive match over the identifiers; a null or unknown identifier falls
         * back to ACTIVITY, so weight yields WEIGHT but Weight yields ACTIVITY.
         */
        public static GraphType getType(String identifier) {

            for (GraphType type : GraphType.values()) {
                if (type.getIdentifier().equals(identifier)) {
                    return type;
                }
            }

//            Default graph type
            return ACTIVITY;
        }

        public String getIdentifier() {
            return identifier;
        }
    }

    private GraphType graphType;

    private String text;

    public Graph(int next, int messageCardtype, GraphType graphType, String text) {
        super(next, messageCardtype);
        this.graphType = graphType;
        this.text = text;
    }

    public GraphType getGraphType() {
        return graphType;
    }

    public String getText() {
        return text;
    }
}
