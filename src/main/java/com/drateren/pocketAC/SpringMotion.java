package com.drateren.pocketAC;

/**
 * Creates spring physics simulation within ShutterWheel2.
 */
class SpringMotion
{

    /**
     * Tolerance for stopping numerical approach to rest.
     */
    private static final float TOLERANCE = .01f;

    /**
     * Spring constant, related to the speed of the oscillation, ringing frequency. Larger value means faster.
     */
    private final float springiness;

    /**
     * The slowing of the spring
     */
    private final float damping;

    /**
     * Angle position of springMotion within shutter area.
     */
    private float position;

    /**
     * Movement velocity.
     */
    private float velocity;

    /**
     * The end goal for the position.
     */
    private float targetPosition;

    /**
     * Millisecond time mark for writing new positions and velocity...
     */
    private long lastTime;

    /**
     * Spring constant, and damping constant calculated from constant, and dampening parameter
     *
     * @param _springConstant Spring constant, related to the speed of the oscillation,
     *                        ringing frequency.
     *                        Larger value means faster.
     * @param _damping        The slowing of the spring as a damping ratio.
     *                        Zero means oscillation will never stop.
     */
    public SpringMotion(float _springConstant, float _damping)
    {
        springiness = _springConstant;
        // Converts the damping ratio to a damping coefficient with mass taken as 1: c = 2 * ratio
        // * sqrt(k). For example, k = 100 and ratio 0.5 give c = 10. Because mass is 1, force is
        // used directly as acceleration in update.
        damping = 2.0f * _damping * (float) Math.sqrt(_springConstant);
    }

    /**
     * Set current start position and time in milliseconds
     *
     * @param _position Overwrite simulated position with new value
     * @param _now      Time in milliseconds, used for calculations
     */
    public void setPosition(float _position, long _now)
    {
        // Every setter also resets lastTime, so the next update measures its step from that call
        // rather than from the previous update.
        position = _position;
        lastTime = _now;
    }

    /**
     * Set current start velocity and time in milliseconds
     *
     * @param _velocity Overwrite simulated velocity with new value
     * @param _now      Time in milliseconds, used for calculations
     */
    public void setVelocity(float _velocity, long _now)
    {
        velocity = _velocity;
        lastTime = _now;
    }

    /**
     * Set current end goal and time in milliseconds.
     *
     * @param _position Set end position with new value
     * @param _now      Time in milliseconds, used for calculations
     */
    public void setTargetPosition(float _position, long _now)
    {
        targetPosition = _position;
        lastTime = _now;
    }

    /**
     * Advances the simulation to the given time in milliseconds
     */
    public void update(long now)
    {
        /*
         * Time step in seconds, capped at 50 ms.
         */
        float dt = (float) Math.min(now - lastTime, 50) / 1000;

        // Force of spring: F = -kx and damping F = -cv
        // "Harmonic motion" is just a fancy way of saying  the spring force is proportional to the displacement
        float displacement = position - targetPosition;   // Displacement from target

        //Hookes law in form of Force = -k * x - c * v
        float totalForceOfSpring = (-springiness * displacement) - (damping * velocity);

        // This is within calculation of dv/dt
        float acceleration = (totalForceOfSpring);

        // Calculate dv
        velocity += acceleration * dt;

        // Calculate dx
        position += velocity * dt;

        // lastTime moves to now even when the gap exceeded the 50 ms cap, so time beyond the cap
        // is dropped rather than simulated later. Velocity is advanced before position, so the
        // position step uses the updated velocity.
        lastTime = now;
    }

    /**
     * Checks the velocity and within the moving range of spring
     *
     * @return Whether the spring is within respective tolerances
     */
    public boolean isAtRest()
    {
        boolean x = Math.abs(velocity) < TOLERANCE;
        boolean y = Math.abs(targetPosition - position) < TOLERANCE;
        //if both within tolerances
        return x && y;
    }

    /**
     * @return Current position
     */
    public float getPosition()
    {
        return position;
    }

    /**
     * @return Current target position
     */
    public float getTargetPos()
    {
        return targetPosition;
    }

    /**
     * @return The angle velocity
     */
    public float getVelocity()
    {
        return velocity;
    }
}
