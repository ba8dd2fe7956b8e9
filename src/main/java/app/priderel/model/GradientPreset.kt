package app.priderel.model

/**
 * A preset gradient: its two colours and the direction flag, ColorUtils.generateGradient's third
 * argument.
 */
data class GradientPreset(val color1: Int, val color2: Int, val gradientDirection: Boolean)
