package brushes;

/** The default pen: a round stroke of the brush colour and size. */
public class PenBrush extends Brush {
}
