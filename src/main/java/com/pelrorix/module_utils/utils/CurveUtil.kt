package com.pelrorix.module_utils.utils

import java.util.ArrayList

/**
 * Each Cubic covers one interval with u from 0 to 1, where eval(0) is x[i] and eval(1) is x[i+1].
 */
class CurveUtil {
    // f(u) = a + b * u + c * u ^ 2 + d * u ^ 3
    class Cubic(var a: Float, var b: Float, var c: Float, var d: Float) {

        fun eval(u: Float): Float {
            // Horner form of a + b*u + c*u^2 + d*u^3.
            return (((d * u + c) * u + b) * u + a)
        }
    }

    companion object {

        fun calculate(x: List<Float>): List<Cubic> {
            // At least two values are needed; fewer values index past the list.
            val n = x.size - 1
            val gamma = FloatArray(n + 1)
            val delta = FloatArray(n + 1)
            val D = FloatArray(n + 1)
            /* We solve the equation [2 1 ] [D[0]]   [3(x[1] - x[0])  ]
        |1 4 1 | |D[1]|   |3(x[2] - x[0])  |
        |  1 4 1 | | .  | = |      .         |
        |    ..  ..  .. | | .  |   |      .         |
        |     1  4  1| | .  |   |3(x[n] - x[n-2])|
        [       1 2] [D[n]]   [3(x[n] - x[n-1])]
        by using row operations to convert the matrix to upper triangular
        and then back sustitution.  The D[i] are the derivatives at the knots.
    */

            gamma[0] = 1.0f / 2.0f
            for (i in 1 until n) {
                // Forward elimination, where gamma holds reciprocal pivots of the tridiagonal
                // matrix.
                gamma[i] = 1 / (4 - gamma[i - 1])
            }
            gamma[n] = 1 / (2 - gamma[n - 1])

            delta[0] = 3 * (x[1] - x[0]) * gamma[0]
            for (i in 1 until n) {
                delta[i] = (3 * (x[i + 1] - x[i - 1]) - delta[i - 1]) * gamma[i]
            }
            delta[n] = (3 * (x[n] - x[n - 1]) - delta[n - 1]) * gamma[n]

            D[n] = delta[n]
            for (i in n - 1 downTo 0) {
                D[i] = delta[i] - gamma[i] * D[i + 1]
            }

            /* now compute the coefficients of the cubics */
            val cubics = ArrayList<Cubic>(n)
            for (i in 0 until n) {
                // For x = [0, 1], D is [1, 1], giving Cubic(0, 1, 0, 0), the straight line u.
                cubics.add(Cubic(x[i],
                        D[i],
                        3 * (x[i + 1] - x[i]) - 2 * D[i] - D[i + 1],
                        2 * (x[i] - x[i + 1]) + D[i] + D[i + 1]))
            }
            return cubics
        }
    }
}
