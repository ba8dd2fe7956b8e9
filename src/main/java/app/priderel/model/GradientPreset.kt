package app.priderel.model

/**
 * A preset gradient: its two colours and whether it goes the long way round the hues,
 * ColorUtils.generateGradient's third argument.
 */
data class GradientPreset(val color1: Int, val color2: Int, val isLongGradient: Boolean)
