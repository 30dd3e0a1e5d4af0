package us.bridanix.lighting.model;

/**
 * Role of a scene in a bound pair: the start scene and the end scene that share a binding key.
 */
public enum BindingState {
    START("Start"),
    END("End");

    private final String description;

    BindingState(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }
}
