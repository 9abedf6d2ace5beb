package marker;

/**
 * Marker type: a null of this type selects a constructor; it carries nothing.
 */
public final class WebClientMarker {

    private WebClientMarker() {
    }
}
