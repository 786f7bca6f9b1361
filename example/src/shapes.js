/**
 * @class Shape
 * A shape that can be drawn.
 */

/**
 * @method draw
 * Draws the shape.
 * @param {Number} scale How much to scale by.
 */

/**
 * @class Circle
 * @extend Shape
 * A round shape.
 */

/**
 * @property {Number} radius
 * The radius of the circle.
 */

/**
 * @enum {String}
 * The directions a shape can face.
 */
Direction = {
    /**
     * Facing up.
     */
    UP: 'up',
    /**
     * Facing down.
     */
    DOWN: 'down'
};
