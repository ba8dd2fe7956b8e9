package brushes;

import java.util.ArrayList;
import java.util.List;

/**
 * The brushes the board offers, in picker order. A brush's id is its place in KINDS plus one and
 * is stored in the preferences, so new kinds go at the end; 0 is no known brush.
 */
public final class BrushFactory {
    private static final List<Class<? extends Brush>> KINDS = new ArrayList<>();

    static {
        KINDS.add(PenBrush.class);
        KINDS.add(EraserBrush.class);
    }

    private BrushFactory() {
    }

    public static List<Brush> loadBrushes() {
        List<Brush> brushes = new ArrayList<>();
        for (Class<? extends Brush> kind : KINDS) {
            brushes.add(createBrush(kind));
        }
        return brushes;
    }

    /** An unknown id gives the default brush. */
    public static Brush createBrush(int id) {
        if (id < 1 || id > KINDS.size()) {
            return createBrush(defaultBrushClass());
        }
        return createBrush(KINDS.get(id - 1));
    }

    public static Brush createBrush(Class<? extends Brush> kind) {
        try {
            return kind.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(kind.getName(), e);
        }
    }

    public static Class<? extends Brush> defaultBrushClass() {
        return PenBrush.class;
    }

    public static int defaultBrushId() {
        return KINDS.indexOf(defaultBrushClass()) + 1;
    }

    public static int idOf(Brush brush) {
        return KINDS.indexOf(brush.getClass()) + 1;
    }
}
