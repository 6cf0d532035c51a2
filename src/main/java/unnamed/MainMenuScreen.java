package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sea battle of a stage: the player's boat sails along the bottom, the enemies that the stage
 * map rolled into SaveData.enemyTiers sail across the top half. Entered with GameData.newGame set
 * it is the tutorial of a new game instead, which ends in the shipyard. One update is one frame.
 */
public final class MainMenuScreen extends Scene {
    /**
     * Only STATE_BATTLE runs the fight. The other two only wait for fire or a tap.
     */
    private static final int STATE_BATTLE = 0;
    private static final int STATE_WON    = 1;
    private static final int STATE_LOST   = 2;

    // stat indexes, in the order of GameData.statNames
    private static final int SPEED  = 0;
    private static final int ARMOUR = 1;
    private static final int ATTACK = 2;
    private static final int GUNS   = 3;
    private static final int REPAIR = 4;
    private static final int SIGHT  = 5;

    /**
     * Top edge of the boat image. Enemy shot lines end here.
     */
    private static final int BOAT_Y = 262;
    private static final int ENEMY_WIDTH = 40;
    private static final int ENEMY_HEIGHT = 12;

    /**
     * Masks of the keys 1, 2, 3, 7, 8 and 9, which use the support items 0 to 5.
     */
    private static final int[] supportKeys = {2, 4, 8, 128, 256, 512};
    /**
     * Matches supportKeys by index; paint draws the label of each owned item.
     */
    private static final String[] supportLabels = {"1", "2", "3", "7", "8", "9"};

    private int state = STATE_BATTLE;
    private boolean tutorial;

    // ---------- the player's boat ----------
    private Image boatImage;
    /**
     * stats.length also sets how many level lists loadBoat reads.
     */
    private int[] stats = new int[7];
    private int boatX;
    private int durability;
    private int gauge;
    /** updates since the boat was last hit */
    private int quietTimer;
    private int invincibleTimer;
    private int doubleTimer;
    private int lightningTimer;
    private int shotTimer;
    /**
     * -1 when the last salvo found no enemy in line; paint then draws the shot up to the top edge.
     */
    private int shotTarget = -1;

    // ---------- enemies ----------
    private int enemyCount;
    private int[] enemyX, enemyY, enemySpeed, enemyHull, enemyMaxHull, enemyAttack, enemyReward;
    private int[] fireTimers, enemyShotTimers, hitTimers;
    private ParticleEmitter[] hitEffects;
    private int reward;

    // ---------- tutorial ----------
    private int helpIndex;
    private TextBox helpBox;

    public final void enter() {
        tutorial = GameData.newGame;
        GameData.gameOver = false;
        GameData.stageWon = false;
        loadBoat();

        // The tutorial has one enemy of tier 0, which does not fire.
        int[] tiers = tutorial ? new int[]{0} : SaveData.enemyTiers;
        // A negative tier is an empty slot. enemyCount is not zeroed, so it counts right only on
        // the first enter().
        for (int i = 0; i < tiers.length; i++) {
            if (tiers[i] >= 0) {
                enemyCount++;
            }
        }
        enemyX = new int[enemyCount];
        enemyY = new int[enemyCount];
        enemySpeed = new int[enemyCount];
        enemyHull = new int[enemyCount];
        enemyMaxHull = new int[enemyCount];
        enemyAttack = new int[enemyCount];
        enemyReward = new int[enemyCount];
        fireTimers = new int[enemyCount];
        enemyShotTimers = new int[enemyCount];
        hitTimers = new int[enemyCount];
        hitEffects = new ParticleEmitter[enemyCount];

        // All emitters share this one spark. A loopMode other than 0 plays it once.
        Particle spark = new Particle("/a/305", GfxUtil.loadImage("/a/305.png"));
        spark.loopMode = -1;
        int row = 0;
        for (int i = 0; i < tiers.length; i++) {
            int tier = tiers[i];
            if (tier < 0) {
                continue;
            }
            // One row each across the top half; every other row starts sailing left.
            enemyX[row] = 10 + row * 70;
            // Rows 0, 1 and 2 start at (10, 30), (80, 75) and (150, 120). A row past 200 is pulled
            // back to 200 on its first move.
            enemyY[row] = 30 + row * 45;
            // The sign is applied before the division. A speed stat of 12 gives 2 or -2 pixels per
            // update, and a stat below 5 leaves the enemy still.
            enemySpeed[row] = (row % 2 == 0 ? 1 : -1) * GameData.enemyStats[tier][3] / 5;
            // enemyStats columns used here: 2 hull, 3 speed, 4 attack, 8 reward.
            enemyHull[row] = enemyMaxHull[row] = GameData.enemyStats[tier][2];
            enemyAttack[row] = GameData.enemyStats[tier][4];
            enemyReward[row] = GameData.enemyStats[tier][8];
            // Staggered so that the enemies do not all fire on the same update.
            fireTimers[row] = row * 13;
            // Each enemy has its own emitter, so hits on different enemies do not cut each other's
            // effect short.
            hitEffects[row] = new ParticleEmitter(this, 3, spark, 0);
            hitEffects[row].setSpawnVelocity(0, -2);
            row++;
        }

        if (tutorial) {
            helpBox = new TextBox(230, 80, GameData.defaultFont, 0xFFFFFF);
            showHelp(0);
        }
    }

    /**
     * The chosen boat of the fleet, with its stats worked out as the shipyard does; boat 0 with
     * all levels 0 when the fleet is empty.
     */
    private void loadBoat() {
        int shipIndex = 0;
        int[] levels = new int[stats.length];
        if (SaveData.fleet.size() > 0) {
            // The fleet and the level lists hold numbers as strings, one entry per boat, indexed
            // by chosenBoat.
            shipIndex = Integer.parseInt((String) SaveData.fleet.elementAt(SaveData.chosenBoat));
            for (int stat = 0; stat < stats.length; stat++) {
                levels[stat] = Integer.parseInt((String) SaveData.fleetLevels[stat].elementAt(SaveData.chosenBoat));
            }
        }
        for (int stat = 0; stat < stats.length; stat++) {
            // Level 5 reaches the max stat. With base 100, max 200 and level 2: 100 + 100 * 2 / 5
            // = 140.
            stats[stat] = GameData.shipBaseStats[shipIndex][stat]
                    + (GameData.shipMaxStats[shipIndex][stat] - GameData.shipBaseStats[shipIndex][stat]) * levels[stat] / 5;
        }
        // The same pictures as the shipyard's: boats 1 and 2 share 501, boat i above 2 uses 50(i-1).
        boatImage = GfxUtil.loadImage("/d/50" + (shipIndex < 1 ? 0 : (shipIndex <= 2 ? 1 : shipIndex - 1)) + ".png");
        // Centred on the 240-pixel screen.
        boatX = 120 - boatImage.getWidth() / 2;
        // The boat starts at full durability.
        durability = stats[ARMOUR];
    }

    private void showHelp(int index) {
        // The colour tags such as [C=FF0000] and [/C] are left out.
        StringBuffer text = new StringBuffer();
        // A '[' with no closing ']' drops the rest of the text.
        boolean inTag = false;
        String help = GameData.tutorialTexts[index];
        for (int i = 0; i < help.length(); i++) {
            char ch = help.charAt(i);
            if (ch == '[') {
                inTag = true;
            } else if (ch == ']') {
                inTag = false;
            } else if (!inTag) {
                text.append(ch);
            }
        }
        helpBox.setText(new String[]{text.toString()});
        helpBox.finishPage();
    }

    // -----------------------------------------------------------------------
    // Update logic
    // -----------------------------------------------------------------------
    public final void update() {
        if (state != STATE_BATTLE) {
            if (KeyInput.consumeKeyPress(49184) || KeyInput.consumeTapInRect(0, 0, 240, 320)) {
                // Win or loss alike goes to MainMenuScreen3 through LoadingScene.
                GameCanvas.setScene(new LoadingScene(new MainMenuScreen3()));
            }
            return;
        }

        // Pixels per key press. A speed of 350 moves 3, and a speed below 100 cannot move the
        // boat.
        int step = stats[SPEED] / 100;
        if (KeyInput.wasKeyPressed(4112)) {
            boatX = Math.max(0, boatX - step);
        }
        if (KeyInput.wasKeyPressed(8256)) {
            // The boat's right edge stays on the screen.
            boatX = Math.min(240 - boatImage.getWidth(), boatX + step);
        }
        if (gauge < 100) {
            // Steps of 5 from 0 reach exactly 100 in 20 updates and never pass it.
            gauge += 5;
        }
        // The timers count down before this update's input, so a timer set to 200 below covers the
        // next 200 updates.
        if (invincibleTimer > 0) {
            invincibleTimer--;
        }
        if (doubleTimer > 0) {
            doubleTimer--;
        }
        if (lightningTimer > 0) {
            lightningTimer--;
        }
        if (shotTimer > 0) {
            shotTimer--;
        }

        if (tutorial) {
            updateTutorial();
        } else {
            // Fire with the gauge not yet full does nothing.
            if (KeyInput.consumeKeyPress(49184) && gauge >= 100) {
                // The gauge empties even when fireSalvo finds no enemy in line.
                gauge = 0;
                fireSalvo();
                if (doubleTimer > 0) {
                    // The double's salvo aims at the same target, and each of its shells rolls
                    // separately.
                    fireSalvo();
                }
            }
            for (int k = 0; k < supportKeys.length; k++) {
                // The key press is consumed first, so pressing the key of an item not owned uses
                // the press up.
                if (KeyInput.consumeKeyPress(supportKeys[k]) && SaveData.ownedBooms[k]) {
                    SaveData.ownedBooms[k] = false;
                    useSupport(k);
                }
            }
        }

        updateEnemies();

        // Repairs start after 40 updates without a hit.
        if (++quietTimer > 40) {
            // The first repair comes on the 41st quiet update, and durability never goes above the
            // armour stat.
            durability = Math.min(stats[ARMOUR], durability + stats[REPAIR]);
        }

        // In the tutorial the battle never ends here. Only the help texts end it.
        if (!tutorial) {
            checkEnd();
        }
    }

    /**
     * Fire or a tap turns the page, then shows the next text; texts 12 to 14 go on only with the
     * keys 1, 2 and 3, which use the support items 0 to 2 for free.
     */
    private void updateTutorial() {
        boolean next = false;
        if (KeyInput.consumeKeyPress(49184) || KeyInput.consumeTapInRect(0, 0, 240, 320)) {
            if (!helpBox.isLastPage()) {
                helpBox.nextPage();
                helpBox.finishPage();
            } else if (helpIndex < 12 || helpIndex > 14) {
                next = true;
            }
        }
        // Key 1 uses item 0 at text 12, up to key 3 with item 2 at text 14. The items are not
        // taken from SaveData.ownedBooms.
        if (helpIndex >= 12 && helpIndex <= 14 && KeyInput.consumeKeyPress(supportKeys[helpIndex - 12])) {
            useSupport(helpIndex - 12);
            next = true;
        }
        if (next) {
            // After the last text the tutorial ends.
            if (++helpIndex < GameData.tutorialTexts.length) {
                showHelp(helpIndex);
            } else {
                // GameData.newGame stays set, so the shipyard starts the new fleet.
                GameCanvas.setScene(new LoadingScene(new ShipyardScreen()));
            }
        }
    }

    private void updateEnemies() {
        int centre = boatCentre();
        for (int i = 0; i < enemyCount; i++) {
            // Effects and shot lines keep counting down after an enemy sinks, so the last hit
            // still shows.
            if (hitTimers[i] > 0) {
                hitEffects[i].update();
                if (--hitTimers[i] == 0) {
                    hitEffects[i].stop();
                }
            }
            if (enemyShotTimers[i] > 0) {
                enemyShotTimers[i]--;
            }
            if (enemyHull[i] <= 0) {
                continue;
            }
            // They turn at the edges of the screen.
            enemyX[i] += enemySpeed[i];
            // At x 198 with speed 4 the enemy reaches 202, is set back to 200 and turns to speed
            // -4.
            if (enemyX[i] < 0 || enemyX[i] > 240 - ENEMY_WIDTH) {
                enemyX[i] = enemyX[i] < 0 ? 0 : 240 - ENEMY_WIDTH;
                enemySpeed[i] = -enemySpeed[i];
            }
            // Each enemy fires every 40 updates. The shot line shows either way; the shot hits
            // only if the boat's centre is under the enemy then.
            if (!tutorial && ++fireTimers[i] >= 40) {
                fireTimers[i] = 0;
                enemyShotTimers[i] = 3;
                if (spans(i, centre)) {
                    damageBoat(enemyAttack[i]);
                }
            }
        }
    }

    private int boatCentre() {
        return boatX + boatImage.getWidth() / 2;
    }

    private boolean spans(int enemy, int x) {
        // Half-open span: x from enemyX up to enemyX + 39.
        return enemyX[enemy] <= x && x < enemyX[enemy] + ENEMY_WIDTH;
    }

    /**
     * One shell a gun at the first enemy in line with the boat's centre, each hitting with a chance
     * of the sight stat in percent.
     */
    private void fireSalvo() {
        int centre = boatCentre();
        shotTimer = 3;
        shotTarget = -1;
        // The lowest index is taken, which is also the topmost row.
        for (int i = 0; i < enemyCount; i++) {
            if (enemyHull[i] > 0 && spans(i, centre)) {
                shotTarget = i;
                break;
            }
        }
        if (shotTarget == -1) {
            return;
        }
        // Each of the GUNS shells rolls separately and does the full ATTACK on a hit.
        for (int gun = 0; gun < stats[GUNS]; gun++) {
            if (GfxUtil.randomInt(1, 100) <= stats[SIGHT]) {
                hitEnemy(shotTarget, stats[ATTACK]);
            }
        }
    }

    /**
     * 0 air raid, 1 bullet rain, 3 lightning: a full salvo at every enemy; 2 the eye of god: two
     * salvos at every enemy and one at the player's own boat; 4 invincible and 5 the double for
     * 200 updates.
     */
    private void useSupport(int item) {
        // With attack 145 and 4 guns one salvo is 580.
        int salvo = stats[ATTACK] * stats[GUNS];
        switch (item) {
            case 0:
            case 1:
            case 3:
                for (int i = 0; i < enemyCount; i++) {
                    hitEnemy(i, salvo);
                }
                // Only the lightning item leaves a visual timer. The others show only as hit
                // effects.
                if (item == 3) {
                    lightningTimer = 6;
                }
                break;
            case 2:
                for (int i = 0; i < enemyCount; i++) {
                    hitEnemy(i, salvo * 2);
                }
                // The boat's own salvo goes through damageBoat, so god mode and invincibility
                // block it too.
                damageBoat(salvo);
                break;
            case 4:
                invincibleTimer = 200;
                break;
            case 5:
                doubleTimer = 200;
                break;
        }
    }

    private void hitEnemy(int enemy, int damage) {
        // A sunk enemy takes no more damage and shows no new effect.
        if (enemyHull[enemy] <= 0) {
            return;
        }
        enemyHull[enemy] -= damage;
        hitEffects[enemy].setSpawnPosition(enemyX[enemy] + ENEMY_WIDTH / 2, enemyY[enemy]);
        hitEffects[enemy].start();
        // The effect runs for 10 updates.
        hitTimers[enemy] = 10;
    }

    /**
     * No damage in God mode or while invincible; in the tutorial the boat cannot sink.
     */
    private void damageBoat(int damage) {
        if (GameData.godMode || invincibleTimer > 0) {
            return;
        }
        durability -= damage;
        quietTimer = 0;
        // The tutorial clamps durability at 1, so the boat cannot sink there.
        if (tutorial && durability < 1) {
            durability = 1;
        }
    }

    /**
     * A sunk boat loses and gains nothing; all enemies sunk wins the rewards, a captain level and
     * the stage, and sets GameData.stageWon so that the map plays the stage's return story.
     */
    private void checkEnd() {
        // Loss is checked first, so sinking on the update the last enemy sinks counts as a loss.
        if (durability <= 0) {
            // Clamped so the durability bar never gets a negative width.
            durability = 0;
            GameData.gameOver = true;
            state = STATE_LOST;
            return;
        }
        // With no enemies at all the stage is won on the first update.
        for (int i = 0; i < enemyCount; i++) {
            if (enemyHull[i] > 0) {
                return;
            }
        }
        // This runs only once: state leaves STATE_BATTLE, and update() returns early from then on.
        for (int i = 0; i < enemyCount; i++) {
            reward += enemyReward[i];
        }
        SaveData.money += reward;
        SaveData.captainLevel++;
        // Winning an earlier stage never lowers stagesCleared.
        if (SaveData.selectedStage > SaveData.stagesCleared) {
            SaveData.stagesCleared = SaveData.selectedStage;
        }
        GameData.stageWon = true;
        state = STATE_WON;
    }

    // -----------------------------------------------------------------------
    // Rendering
    // -----------------------------------------------------------------------
    public final void paint(Graphics g) {
        GfxUtil.fillBackground(g, 0x1E5A8C);
        int centre = boatCentre();

        for (int i = 0; i < enemyCount; i++) {
            if (enemyHull[i] > 0) {
                g.setColor(0x505050);
                g.fillRect(enemyX[i], enemyY[i], ENEMY_WIDTH, ENEMY_HEIGHT);
                g.setColor(0xFF0000);
                g.fillRect(enemyX[i], enemyY[i] - 5, ENEMY_WIDTH, 3);
                g.setColor(0x00FF00);
                // Drawn only while the hull is above 0, and the hull never exceeds enemyMaxHull,
                // so the divisor is positive.
                g.fillRect(enemyX[i], enemyY[i] - 5, ENEMY_WIDTH * enemyHull[i] / enemyMaxHull[i], 3);
                if (enemyShotTimers[i] > 0) {
                    g.setColor(0xFFFF00);
                    g.drawLine(enemyX[i] + ENEMY_WIDTH / 2, enemyY[i] + ENEMY_HEIGHT, enemyX[i] + ENEMY_WIDTH / 2, BOAT_Y);
                }
            }
            // The lightning strikes from the top centre to every enemy, sunk ones included.
            if (lightningTimer > 0) {
                GfxUtil.drawJaggedLine(g, 120, 0, enemyX[i] + ENEMY_WIDTH / 2, enemyY[i] + ENEMY_HEIGHT / 2);
            }
            if (hitTimers[i] > 0) {
                hitEffects[i].render(g);
            }
        }

        if (shotTimer > 0) {
            g.setColor(0xFFFFFF);
            // With no target the shot goes up to the top edge.
            g.drawLine(centre, BOAT_Y, centre, shotTarget == -1 ? 0 : enemyY[shotTarget] + ENEMY_HEIGHT);
        }

        // The double sails just behind the boat.
        if (doubleTimer > 0) {
            // 20 is TOP | LEFT, as for the boat.
            g.drawImage(boatImage, boatX - 12, BOAT_Y + 6, 20);
        }
        g.drawImage(boatImage, boatX, BOAT_Y, 20);
        // Blinks on every other frame.
        if (invincibleTimer > 0 && GfxUtil.frameCounter % 2 == 0) {
            g.setColor(0xFFFFFF);
            g.drawRect(boatX - 2, BOAT_Y - 2, boatImage.getWidth() + 3, boatImage.getHeight() + 3);
        }

        // durability along the bottom, the gun gauge at the lower left
        g.setColor(0xFF0000);
        g.fillRect(60, 312, 176, 5);
        g.setColor(0x00FF00);
        // Durability 400 of armour 800 fills 88 of the 176 pixels.
        g.fillRect(60, 312, 176 * durability / stats[ARMOUR], 5);
        g.setColor(0x303030);
        g.fillRect(4, 302, 50, 6);
        g.setColor(gauge >= 100 ? 0xFFFF00 : 0xFF9600);
        // A full gauge of 100 fills all 50 pixels of the track.
        g.fillRect(4, 302, gauge / 2, 6);
        g.setColor(0xFFFFFF);
        g.drawString(gauge + "%", 4, 302, Graphics.BOTTOM | Graphics.LEFT);

        // support items at the top, each shown as its key
        if (SaveData.ownedBooms != null) {
            for (int k = 0; k < supportKeys.length; k++) {
                if (SaveData.ownedBooms[k]) {
                    GfxUtil.drawColoredString(g, supportLabels[k], 140 + k * 16, 2, Graphics.TOP | Graphics.LEFT, 0xFFFF00);
                }
            }
        }

        if (tutorial) {
            g.setColor(0x164A6E);
            g.fillRect(0, 150, 240, 100);
            helpBox.drawPage(g, 5, 160);
        } else if (state != STATE_BATTLE) {
            g.setColor(0x164A6E);
            g.fillRect(0, 120, 240, 80);
            GfxUtil.drawColoredString(g, state == STATE_WON ? "胜利！奖金" + reward : "战舰沉没，任务失败",
                    120, 140, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
            GfxUtil.drawColoredString(g, GameData.uiTexts[6], 0, 200, Graphics.BOTTOM | Graphics.LEFT, 0xAAAAAA);
        }
    }
}
