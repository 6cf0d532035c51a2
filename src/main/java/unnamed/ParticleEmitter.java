package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Class that instantiates and controls a particle emitter, which spawns
 * particles from one point with a common velocity.
 */
public final class ParticleEmitter {

 /**
   * Particle array denoting generic particle objects to
   * manipulate.
   */
  private Particle[] particles;

  /**
   * Type assigned to every newly spawned particle.
   */
  private int particleType;

  /* x parameter of center of spawn point */
  private int spawnX;

  /* y parameter of center of spawn point */
  private int spawnY;

  /* x parameter of spawn velocity */
  private int velocityX;

  /* y parameter of spawn velocity */
  private int velocityY;

  /**
   * Denotes whether or not the particle engine should respond to the inputs
   * of the caller.
   */
  private boolean running = false;

  /**
   * How many particles the emitter holds.
   */
  private int count;

  /**
   * Velocity of every particle spawned by the emitter.
   */
  private int[][] velocities;

  /**
   * Defines an array of the current coordinates of every
   * particle that has been spawned by the emitter.
   */
  private int[] xs, ys;

  /**
   * How many updates to wait between spawning inactive particles.
   */
  private int respawnDelay;

  /**
   * This constructor instantiates an emitter with the specified parameters.
   * An emitter thus defined is inactive until it is explicitly started.
   */
  public ParticleEmitter(
                           final MainMenuScreen renderer,
                           final int count,
                           final Particle particleExample,
                           final int particleType) {

    // Every particle slot shares one spawn point, one spawn velocity and one type.
    this.count = count;

    this.respawnDelay = 10;

    this.particles = new Particle[this.count];

    this.particleType = particleType;

    this.xs = new int[this.count];
    this.ys = new int[this.count];

    this.velocities = new int[this.count][2];

    int i = 0;

    /**
     * Create count inactive particles from the template.
     */
    for (i = 0; i < count; i++) {
      // Each particle starts as its own copy of the template and stays inactive until it is
      // spawned.
      this.particles[i] = new Particle(particleExample);
      this.particles[i].active = false;
    }
  }

  /**
   * Resets all particles.
   */
  public final void updateAll() {
      for (int i = 0; i < this.particles.length; ++i) {
        this.particles[i].reset();	
      }
  }

  /**
   * Field initializers run before the constructor body, while respawnDelay is still 0, so the
   * first inactive particle seen spawns at once.
   */
  private int respawnTimer = this.respawnDelay;

  /**
   * Method to set the center point of the area in which newly created
   * particles are to be scattered.
   */
  public final void setSpawnPosition(final int x, final int y) {
    this.spawnX = x;
    this.spawnY = y;

  }

  /**
   * Method to set the burst velocity of newly spawned particles in this
   * engine.
   */
  public final void setSpawnVelocity(final int x, final int y) {
    // set spawn velocity
    this.velocityX = x;
    this.velocityY = y;
  }

  /**
   * Method to spawn a new particle at the current
   * spawn point; to be called by the update
   * method only.
   */
  private void spawn(final int id) {

    // set position of particle
    this.xs[id] = this.spawnX;
    this.ys[id] = this.spawnY;

    // set velocity of particle
    this.velocities[id][0] = this.velocityX;
    this.velocities[id][1] = this.velocityY;

    // set the particle type
    this.particles[id].setFrame(this.particleType);

    this.particles[id].setPosition(this.xs[id], this.ys[id]);

    // activate particle
    this.particles[id].active = true;
  }

  /**
   * Starts the particle emitter. The result will be visible on the next
   * game cycle.
   */
  public final void start() {
    this.running = true;
  }

  /**
   * Stops the particle emitter and deactivates all particles.
   *
   */
  public final void stop() {
    // Particles are switched off without being reset; spawn sets them up again later.
    this.running = false;

    // deactivate all particles
    for (int i = 0; i < this.count; i++) {
      this.particles[i].active = false;
    }
  }

  /**
   * Method to update all particles and possibly spawn new ones.
   */
  public final void update() {
    int i;

    if (!this.running) {    // only update active emitters
      return;
    }

    // otherwise, update the particle system normally
    for (i = 0; i < this.count; i++) {
      if (this.particles[i].active) {
        // update particle position and animation
        this.particles[i].setPosition(this.xs[i], this.ys[i]);
        this.particles[i].advance();

        // move particle by its velocity

        this.xs[i] += this.velocities[i][0];
        this.ys[i] += this.velocities[i][1];

        // check if particle needs to be deactivated
        if (this.particles[i].isFinished()) {
          this.particles[i].active = false;
          this.particles[i].deactivate();
        }
      } else {
        /**
         * The particle in index i is inactive. A countdown until the respawn
         * of a new particle has started. If the countdown has reached 0,
         * spawn a new particle.
         */
        if (this.respawnTimer-- <= 0) {
          this.spawn(i);
          this.respawnTimer = this.respawnDelay;
        }
      }
    }
  }

  /**
   * Method to render all active particles to given Graphics context g.
   */
  public final void render(final Graphics g) {
    /**
     * Scan for active particles and render them.
     */
    for (int i = 0; i < this.count; i++) {
      if (this.particles[i].active) {  //for number of particles in emitter
        this.particles[i].draw(g);
      }
    }
  }
}
