/*
 * Runs the shipyard scene of a 240x320 game screen, where the player swaps, buys, sells and
 * upgrades boats, buys booms, saves to one of three slots or leaves. enter() loads the images and
 * places every panel off-screen. update() then runs one step of the state machine held in state
 * each frame, and paint() draws the shared HUD and then the view for the current state. All
 * progress is read from and written to the static SaveData fields. There fleet holds ship indices
 * as strings, and each of the seven fleetLevels vectors holds one level string per fleet slot at
 * the same index. The offsets array carries every sliding position, and phase, sliding and
 * pendingConfirm tie the response panel's slide to the boat screens. enter() must run before the
 * first paint, because drawHud uses images that only enter() loads.
 */
package unnamed;

import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Scene subclass driven from outside through enter(), then update() and paint() once per frame.
 * Input comes from the static KeyInput masks, and the handlers only read and change SaveData and
 * this object's fields.
 */
public final class ShipyardScreen extends Scene {
    // Scene state constants
    private static final int STATE_INIT      = 0;
    /**
     * Set only by the theater popup. This state slides every panel back out and then replaces the
     * scene with a LoadingScene.
     */
    private static final int STATE_LEAVING   = 1;
    private static final int STATE_CHANGE_BOAT = 2;
    private static final int STATE_BUY_BOAT    = 3;
    private static final int STATE_SELL_BOAT   = 4;
    private static final int STATE_MAIN_MENU   = 5;
    private static final int STATE_UPGRADE     = 6;
    private static final int STATE_THEATER     = 7;
    private static final int STATE_BOOM_SHOP   = 8;
    /**
     * Reached from main menu row 5; it has its own subPhase instead of phase, because the response
     * panel does not slide here.
     */
    private static final int STATE_SAVE_MENU   = 9;

    // Assets
    private Image[] bgImages = new Image[7];   // background frames
    /**
     * Nine slots indexed by ship index, filled in enter(); ship slots 1 and 2 share one picture.
     */
    private Image[] boatImages = new Image[9]; // boat photos
    /**
     * One icon per boom shop entry, in the same order as boomPrices and SaveData.ownedBooms.
     */
    private Image[] boomImages = new Image[6];
    /**
     * enter() fills only slots 1 and 2. Slot 1 is the scroll arrow, whose boolean argument selects
     * the mirrored right-hand arrow. Slot 2 holds the seven menu buttons, at frame 2*i for the
     * plain button and 2*i+1 for the highlighted one.
     */
    private AnimatedSprite[] buttons = new AnimatedSprite[3];

    /**
     * -1 matches no case in update(), so nothing advances until enter() sets STATE_INIT.
     */
    private int state = -1;

    /**
     * Sliding positions: [0] top panel y, [1] bottom bar y, [2] response panel y, [3] side panel
     * x, and [4]..[10] the x of the seven menu buttons from top to bottom.
     */
    private int[] offsets = new int[11];
    /**
     * Default height of the bottom bar, replaced in enter() when bgImages[2] is loaded. It sets
     * where the bottom bar and the response panel stop.
     */
    private int bottomBarHeight = 16;

    /**
     * Written only by loadBoatStats for the boat in listIndex. The sell screen shows it and pays
     * it out.
     */
    private int sellPrice;

    // ---------- shipyard menu labels (shared across states) ----------

    private String[] labels = {
            Localizer.translate("Captain Name"),
            Localizer.translate("Captain Lv"),
            Localizer.translate("Price"),
            Localizer.translate("Money"),
            Localizer.translate("Press OK Buy"),
            Localizer.translate("Press OK Sell"),
            Localizer.translate("Press OK Change"),
            Localizer.translate("Change OK"),
            Localizer.translate("Buy New Boat"),
            Localizer.translate("Sell Old Boat"),
            Localizer.translate("Difference Money"),
            Localizer.translate("No Empty Shipyard"),
            Localizer.translate("Boat High-point"),
            Localizer.translate("Press Ok"),
            Localizer.translate("Buy"),
            Localizer.translate("Yes"),
            Localizer.translate("No"),
            Localizer.translate("Boat Full"),
            Localizer.translate("Boat Not"),
            Localizer.translate("Ask Theater"),
            Localizer.translate("Boat Boom Number"),
            Localizer.translate("Boom Buy Ok"),
            Localizer.translate("Money Not Buy"),
            Localizer.translate("Return"),
            Localizer.translate("Buy Boat Boom"),
            Localizer.translate("Select Boat"),
            Localizer.translate("Captain Not Lv"),
            Localizer.translate("Last Boat"),
            Localizer.translate("Save1"),
            Localizer.translate("Save2"),
            Localizer.translate("Save3"),
            Localizer.translate("Save"),
            Localizer.translate("Gate"),
            Localizer.translate("Buy Ok"),
            Localizer.translate("Select"),
            Localizer.translate("Sell"),
            Localizer.translate("LV up"),
            Localizer.translate("Boat Shop"),
            Localizer.translate("Give Money"),
            Localizer.translate("Attacked"),
            Localizer.translate("Damage"),
            Localizer.translate("Ask Replace"),
            Localizer.translate("Save Success")
    };

        // ---------- scene state: shared ----------

    private String message = "";
    /**
     * Frames the boom shop keeps a status text before message falls back to the money readout.
     */
    private int messageTimer = 0;
    /**
     * Boom prices indexed by shopIndex 0..5, matching boomImages and SaveData.ownedBooms.
     */
    private int[] boomPrices = {55000, 80000, 20000, 30000, 250000, 400000};

    /**
     * Eight colours picked by frameCounter % 8, so the OK prompts cycle through a light-dark ramp
     * as frames pass.
     */
    private int[] barColors = {
            0x2D5C7C, 0x366D92, 0x4080AB, 0x4892C4, 0x52A4DB, 0x4892C4, 0x4080AB, 0x366D92
    };

    private int menuIndex = 0;   // main menu selected row
    /**
     * In the buy screen this is an index into the ship catalogue. In the change, sell and upgrade
     * screens it is a fleet slot, which the code turns into a ship index through SaveData.fleet.
     */
    private int listIndex = 0;   // boat list selection
    /**
     * True while slideMenu is still moving the response panel. The boat handlers ignore input
     * until it is false, and buy and sell hide their text meanwhile.
     */
    private boolean sliding = false;
    /**
     * Read only by slideMenu: 0 slides the panel up, 1 slides it down and 2 returns to the main
     * menu. activateMainMenuItem resets it to 0 for each boat screen.
     */
    private int phase = 0;        // menu slide / popup phase
    private int subPhase = 0;     // sub-dialog phase

    // ---------- scene state: change / buy / sell boat ----------

    private int[] barBackColors = {0x00EE00, 0xFFFFFF, 0x00AA00};
    /**
     * Three scan lines in one colour, drawn as the base stat bars. barBackColors gives the sell
     * bars and the upgrade preview bars their green colours.
     */
    private int[] barTrackColors = {0x03B3E7, 0x03B3E7, 0x03B3E7};
    private boolean flags[] = new boolean[2]; // flags[0] = confirm popup, flags[1] = last-boat popup

    // ---------- scene state: upgrade ----------

    private int[] upgradeCounts = new int[7]; // per-stat upgrade level deltas (0-5)
    private int[] baseStats = new int[7];     // current base stat values of selected boat
    private int statCursor = 0;               // highlighted stat row
    /**
     * Price of the upgrade levels not yet bought, from calcBoatValue. OK compares it with money
     * before the confirm step.
     */
    private int currentCost = 0;

    /**
     * Both arrow flags are set by the upgrade input and cleared by drawUpgradeStats right after it
     * draws the pressed frame, so a press lights its arrow for a single paint.
     */
    private boolean showLeftArrow;
    private boolean showRightArrow;
    /**
     * Set by the buy screen: 0 bought, 1 not enough money, 2 fleet already holds 3 boats, 3
     * captain level too low. activateMainMenuItem resets it to 0.
     */
    private int dialogType = 0;               // which popup message to show
    /**
     * Scrolled once per update and filled with a prompt or a stat preview by the upgrade handlers.
     */
    private ScrollingLabel messageBox;
    /**
     * True while the change-boat popup is open. It keeps slideMenu in phase 1 after the panel
     * leaves, and drawChangeBoat hides the key hints meanwhile.
     */
    private boolean pendingConfirm;

        // ---------- scene state: save menu ----------

    private int saveSlot = 1;

    /**
     * Raw record per save slot from the last loadSaveSlots. Entry i stays null when no record came
     * back for key i.
     */
    public byte[][] saveData = new byte[3][];
    /**
     * An empty string in [i][0] marks slot i as empty. handleSaveMenu checks it to decide whether
     * to ask before overwriting.
     */
    public String[][] saveSummaries = new String[][]{
            {"", "", ""}, {"", "", ""}, {"", "", ""}
    };

    // ---------- scene state: misc ----------

    private int subState;

    /**
     * Builds the scene, but loads no images; those wait for enter(). When GameData.newGame is set
     * it first resets the saved progress to a fresh start.
     */
    public ShipyardScreen() {
        String[] menuRows = {
                Localizer.translate("a0"),
                Localizer.translate("a1"),
                Localizer.translate("a2")
        };

        String[] funcBtns = {
                Localizer.translate("b0"),
                Localizer.translate("b1"),
                Localizer.translate("b2"),
                Localizer.translate("b3"),
                Localizer.translate("b4"),
                Localizer.translate("b5"),
                Localizer.translate("b6"),
                Localizer.translate("b7"),
                Localizer.translate("b8")
        };

        // reset the progress to its starting values
        if (GameData.newGame) {
            // The fleet is emptied before the starter boat is added, so a new game always begins
            // with exactly one boat.
            if (SaveData.fleet.size() > 0) {
                SaveData.fleet.removeAllElements();
            }
            // Each of the seven level lists gets one "0", so every list has one entry matching
            // fleet slot 0. A list that is still null is created first.
            for (int i = 0; i < SaveData.fleetLevels.length; i++) {
                if (SaveData.fleetLevels[i] == null) {
                    SaveData.fleetLevels[i] = new Vector<>();
                }
                if (SaveData.fleetLevels[i].size() > 0) {
                    SaveData.fleetLevels[i].removeAllElements();
                }
                SaveData.fleetLevels[i].addElement("0");
            }

            if (SaveData.enemyTiers != null) {
                SaveData.enemyTiers = null;
            }

            // Starting values: ship 0 as the only boat, 20000 money and captain level 3.
            SaveData.fleet.addElement("0");
            SaveData.money = 20000;
            SaveData.stagesCleared = 0;
            SaveData.selectedStage = 0;
            SaveData.captainLevel = 3;
            GameData.gameOver = false;
            // Clearing the flag means a later ShipyardScreen keeps the progress instead of
            // resetting it again.
            GameData.newGame = false;
            // Six flags, one per boom in boomPrices, all false, so a new game owns no booms.
            SaveData.ownedBooms = new boolean[6];
        }

        // Created once per scene; only the upgrade screen sets its text and draws it.
        messageBox = new ScrollingLabel(100, 243, 138, 25);
    }

    /**
     * drawHud runs first every frame, and the state view is drawn on top of it. STATE_INIT,
     * STATE_LEAVING and STATE_MAIN_MENU have no view of their own, so they show only the HUD.
     */
    public final void paint(Graphics graphics) {
        drawHud(graphics);

        switch (state) {
            case STATE_CHANGE_BOAT:
                drawChangeBoat(graphics);
                break;
            case STATE_BUY_BOAT:
                drawBuyBoat(graphics);
                break;
            case STATE_SELL_BOAT:
                drawSellBoat(graphics);
                break;
            case STATE_UPGRADE:
                drawUpgrade(graphics);
                break;
            case STATE_THEATER:
                drawTheater(graphics);
                break;
            case STATE_BOOM_SHOP:
                drawBoomShop(graphics);
                break;
            case STATE_SAVE_MENU:
                drawSaveMenu(graphics);
                break;
        }
    }

    /**
     * Draws the background, the seven menu buttons, the captain text, the response panel frame,
     * the money and, in the boat screens, the left and right list arrows. bgImages[3] and [4] are
     * used without a null check, so enter() must have loaded them.
     */
    private void drawHud(Graphics graphics) {
        if (bgImages[0] != null) {
            graphics.drawImage(bgImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // 7 menu button backgrounds + selected button frame
        for (int i = 0; i < 7; i++) {
            // Button rows sit 20 px apart from y 160, each at its own sliding x; row 3, for
            // example, is drawn at y 220 and x offsets[7].
            graphics.drawImage(bgImages[3], offsets[4 + i], 160 + i * 20, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < 7; i++) {
            // Frame 2*i is the plain button and 2*i+1 the highlighted one. With menuIndex 2, row 2
            // draws frame 5 and row 4 draws frame 8.
            buttons[2].drawFrame(menuIndex == i ? 1 + i * 2 : 0 + i * 2, graphics,
                    offsets[4 + i], 160 + i * 20 - 1, false);
        }

        // captain name + level
        graphics.setClip(0, 0, 240, 320);
        // Captain name and level go at fixed points on the left, so they do not slide with any
        // panel.
        GfxUtil.drawColoredString(graphics, labels[0] + SaveData.captainName, 53, 35, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        GfxUtil.drawColoredString(graphics, labels[1] + SaveData.captainLevel, 53, 52, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);

        // money panel
        graphics.drawImage(bgImages[4], 240 - bgImages[4].getWidth(), offsets[2], Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xFF9600);
        // The money readout sits at the top-left corner, not inside the money panel, so it stays
        // visible in every state.
        graphics.drawString(labels[3] + SaveData.money, 2, 2, Graphics.TOP | Graphics.LEFT);

        // boat-list scroll arrows for buy / change / sell / upgrade
        if (state == STATE_BUY_BOAT) {
            // Frame 1 marks a list end. The left arrow lights up at entry 0, and the mirrored
            // right arrow at x 235 lights up on the last entry. Buy counts entries in the
            // catalogue of shipNames, while the other screens count the fleet.
            buttons[1].drawFrame(listIndex == 0 ? 1 : 0, graphics,
                    240 - bgImages[4].getWidth() + 5, offsets[2] + 6, false);
            buttons[1].drawFrame(listIndex == GameData.shipNames.length - 1 ? 1 : 0,
                    graphics, 235, offsets[2] + 6, true);
        } else if (state == STATE_CHANGE_BOAT || state == STATE_SELL_BOAT || state == STATE_UPGRADE) {
            buttons[1].drawFrame(listIndex == 0 ? 1 : 0, graphics,
                    240 - bgImages[4].getWidth() + 5, offsets[2] + 6, false);
            buttons[1].drawFrame(listIndex == SaveData.fleet.size() - 1 ? 1 : 0,
                    graphics, 235, offsets[2] + 6, true);
        }

        // The clip is reset so the next draw call starts from the full screen.
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Runs one frame of logic for the current state. The scroll and key clearing at the end run in
     * every state, so each press is seen by one frame only.
     */
    public final void update() {
        switch (state) {
            case STATE_INIT: // slide backgrounds / buttons into view
                // Moves each offset one step toward its rest position. Index 2 is skipped, because
                // the response panel stays below the screen until a boat screen calls slideMenu.
                for (int i = 0; i < offsets.length; i++) {
                    switch (i) {
                        case 2:
                            break;
                        case 1:
                            // The bottom bar rises 4 px a frame until its top is bottomBarHeight
                            // above the screen edge. With height 16 it moves 320, 316, ... and
                            // stops at 304.
                            if (offsets[1] - 4 > 320 - bottomBarHeight) {
                                offsets[1] -= 4;
                            } else {
                                offsets[1] = 320 - bottomBarHeight;
                            }
                            break;
                        case 3:
                            // The side panel moves in 12 px a frame and is snapped to 0 on the
                            // last step, so it never overshoots.
                            if (offsets[3] + 12 < 0) {
                                offsets[3] += 12;
                            } else {
                                offsets[3] = 0;
                            }
                            break;
                        // Index 10 is the lowest button, which enter() places 90 px further left
                        // than the top one. Its arrival at 0 ends the intro and opens the main
                        // menu. Index 10 is the last entry, so the length check holds here.
                        case 10:
                            if (offsets[i] + 8 < 0) {
                                offsets[i] += 8;
                            } else {
                                offsets[i] = 0;
                                if (i == offsets.length - 1) {
                                    state = STATE_MAIN_MENU;
                                    KeyInput.clearKeyState();
                                }
                            }
                            break;
                        default:
                            // Indices 0 and 4..9 move in at 8 px a frame, with the final step
                            // snapped to exactly 0.
                            if (offsets[i] + 8 < 0) {
                                offsets[i] += 8;
                            } else {
                                offsets[i] = 0;
                            }
                            break;
                    }
                }
                break;
            case STATE_LEAVING: // slide panels and menu buttons out of view, then leave the shipyard
                // Moves each panel back to the off-screen spot enter() gave it, and only after
                // that changes scenes.
                if (bgImages[1] != null) {
                    if (offsets[0] - 4 > -bgImages[1].getHeight()) {
                        offsets[0] -= 4;
                    } else {
                        offsets[0] = -bgImages[1].getHeight();
                    }
                }
                if (offsets[1] + 4 > 320) {
                    offsets[1] += 4;
                } else {
                    offsets[1] = 320;
                }
                if (bgImages[5] != null) {
                    if (offsets[3] - 12 > -bgImages[5].getWidth()) {
                        offsets[3] -= 12;
                    } else {
                        offsets[3] = -bgImages[5].getWidth();
                    }
                }
                // The button steps fall from 20 px for the top row to 8 px for the bottom row, so
                // the rows leave in a staggered fan, top first.
                if (offsets[4] - 8 > -bgImages[3].getWidth() - 0) {
                    offsets[4] -= 20;
                } else {
                    offsets[4] = -bgImages[3].getWidth() - 0;
                }
                if (offsets[5] - 8 > -bgImages[3].getWidth() - 0) {
                    offsets[5] -= 18;
                } else {
                    offsets[5] = -bgImages[3].getWidth() - 0;
                }
                if (offsets[6] - 8 > -bgImages[3].getWidth() - 0) {
                    offsets[6] -= 16;
                } else {
                    offsets[6] = -bgImages[3].getWidth() - 0;
                }
                if (offsets[7] - 8 > -bgImages[3].getWidth() - 0) {
                    offsets[7] -= 14;
                } else {
                    offsets[7] = -bgImages[3].getWidth() - 0;
                }
                if (offsets[8] - 8 > -bgImages[3].getWidth() - 0) {
                    offsets[8] -= 12;
                } else {
                    offsets[8] = -bgImages[3].getWidth() - 0;
                }
                if (offsets[9] - 8 > -bgImages[3].getWidth() - 0) {
                    offsets[9] -= 10;
                } else {
                    offsets[9] = -bgImages[3].getWidth() - 0;
                }
                // The scene change is tied to the bottom button reaching its off-screen position.
                // menuIndex is reset first so the highlight starts at row 0 if this object is
                // shown again.
                if (offsets[10] - 8 > -bgImages[3].getWidth() - 0) {
                    offsets[10] -= 8;
                } else {
                    offsets[10] = -bgImages[3].getWidth() - 0;
                    menuIndex = 0;
                    // Replaces this scene with a loading scene that opens MainMenuScreen3.
                    GameCanvas.setScene(new LoadingScene(new MainMenuScreen3()));
                }
                break;
            // The boat screens run slideMenu before their input handler every frame, so keys are
            // read only once the panel has stopped. slideMenu may also switch state back to the
            // main menu.
            case STATE_CHANGE_BOAT:
                slideMenu();
                if (!sliding) {
                    handleChangeBoat();
                }
                break;
            case STATE_BUY_BOAT:
                slideMenu();
                if (!sliding) {
                    handleBuyBoat();
                }
                break;
            case STATE_SELL_BOAT:
                slideMenu();
                if (!sliding) {
                    handleSellBoat();
                }
                break;
            // The main menu has no sliding panel; its sliding flag is whatever the last boat
            // screen left behind.
            case STATE_MAIN_MENU:
                if (!sliding) {
                    handleMainMenuInput();
                }
                break;
            case STATE_UPGRADE:
                // The upgrade screen also advances pulseColor every frame before its panel slide.
                updatePulse();
                slideMenu();
                if (!sliding) {
                    handleUpgradeInput();
                }
                break;
            // These three states have no panel slide and go straight to their handlers.
            case STATE_THEATER:
                handleTheater();
                break;
            case STATE_BOOM_SHOP:
                handleBoomPurchase();
                break;
            case STATE_SAVE_MENU:
                handleSaveMenu();
                break;
        }

        // The label scrolls and the keys are cleared after the state step, whatever the state.
        messageBox.scroll();
        KeyInput.clearKeyState();
    }

    /**
     * Loads the images and sprites, places every panel and button off-screen and starts the intro
     * slide. It must run before paint, since drawHud uses bgImages[3] and [4] without null checks.
     */
    public final void enter() {
        bgImages[3] = GfxUtil.loadImage("/b/403.png");
        bgImages[4] = GfxUtil.loadImage("/b/404.png");
        bgImages[0] = GfxUtil.loadImage("/b/400.png");
        bgImages[6] = GfxUtil.loadImage("/b/406.png");
        if (bgImages[6] != null) {
            // panelHeight is the height of the centred popup image, or 111 when it failed to load.
            // Popups, the boom shop and the save menu work out their rows from it.
            panelHeight = bgImages[6].getHeight();
        } else {
            panelHeight = 111;
        }

        for (int i = 0; i < boomImages.length; i++) {
            // Loads /b/420.png through /b/425.png, one per boom.
            boomImages[i] = GfxUtil.loadImage("/b/42" + i + ".png");
        }

        // plusButton frames 1 and 3 are the idle minus and plus buttons, and 0 and 2 their pressed
        // forms, as drawUpgradeStats uses them.
        plusButton = new AnimatedSprite("/new/addplus.png", 4, 5, 5, false);
        buttons[1] = new AnimatedSprite("/b/410.png", 2, 2, 3, true);
        buttons[2] = new AnimatedSprite("/b/411.png", 14, -26, -2, false);

        if (bgImages[1] != null) {
            // This class never loads bgImages[1], [2] or [5] itself, so these null checks take
            // their fallback branches unless those slots are set.
            offsets[0] = -bgImages[1].getHeight();
        } else {
            offsets[0] = 0;
        }
        // 320 is the bottom screen edge, so the bottom bar and the response panel start just below
        // view.
        offsets[1] = 320;
        offsets[2] = 320;
        if (bgImages[5] != null) {
            offsets[3] = -bgImages[5].getWidth();
        } else {
            offsets[3] = 0;
        }
        if (bgImages[2] != null) {
            bottomBarHeight = bgImages[2].getHeight();
        }
        // Each lower button starts 15 px further left than the one above. All move in at 8 px a
        // frame, so they arrive in a cascade, with the bottom one about 11 frames behind the top.
        offsets[4] = -bgImages[3].getWidth() - 0;
        offsets[5] = -bgImages[3].getWidth() - 15;
        offsets[6] = -bgImages[3].getWidth() - 30;
        offsets[7] = -bgImages[3].getWidth() - 45;
        offsets[8] = -bgImages[3].getWidth() - 60;
        offsets[9] = -bgImages[3].getWidth() - 75;
        offsets[10] = -bgImages[3].getWidth() - 90;

        // From here update() plays the slide-in, which ends in STATE_MAIN_MENU.
        state = STATE_INIT;

        for (int i = 0; i < boatImages.length; i++) {
            // Ship 0 uses /d/500.png, ships 1 and 2 share /d/501.png, and ship i from 3 up uses
            // /d/50(i-1).png, so ship 8 loads /d/507.png.
            if (i < 1) {
                boatImages[i] = GfxUtil.loadImage("/d/50" + i + ".png");
            } else if (i == 1 || i == 2) {
                boatImages[i] = GfxUtil.loadImage("/d/501.png");
            } else if (i > 2) {
                boatImages[i] = GfxUtil.loadImage("/d/50" + (i - 1) + ".png");
            }
        }
    }

    /**
     * Only the boat screens call this; the boom shop and save menu set phase but never run it. It
     * moves the panel 60 px per frame, so the slide takes a few frames.
     */
    private void slideMenu() {
        // moves the shared response panel up into view (phase 0) or down out of view (phase 1)
        int targetY = 320 - bottomBarHeight - bgImages[4].getHeight();
        switch (phase) {
            case 0:
                // With targetY 200 the panel goes 320, 260 and then stops exactly on 200, because
                // 260-60 is not above 200. sliding turns false on that frame.
                if (offsets[2] - 60 > targetY) {
                    offsets[2] -= 60;
                    sliding = true;
                } else {
                    offsets[2] = targetY;
                    sliding = false;
                }
                return;
            case 1:
                if (offsets[2] + 60 < 320) {
                    offsets[2] += 60;
                    sliding = true;
                } else {
                    offsets[2] = 320;
                    sliding = false;
                    // While the change-boat popup is open, phase stays 1 after the panel is down.
                    // The second OK clears pendingConfirm, and only then does the next frame go on
                    // to phase 2.
                    if (!pendingConfirm) {
                        phase = 2;
                    }
                }
                return;
            case 2:
                // Reached one frame after the panel is fully down. activateMainMenuItem sets phase
                // back to 0 before the next boat screen opens.
                state = STATE_MAIN_MENU;
                return;
            default:
                return;
        }
    }

    /**
     * Price of the pending upgrades only: each pending level costs statPriceUnits[stat] times the
     * ship's shipPrices[..][1]. For example, with counts {2,1,0...}, units {3,5,...} and a ship
     * factor of 100, it returns 2*3*100 + 1*5*100 = 1100. It reads upgradeCounts, so it must be
     * called before they are zeroed.
     */
    private int calcBoatValue(int slot) {
        int totalValue = 0;
        int shipIndex = Integer.parseInt((String) SaveData.fleet.elementAt(slot));
        for (int stat = 0; stat < GameData.statPriceUnits.length; stat++) {
            totalValue += upgradeCounts[stat] * GameData.statPriceUnits[stat] * GameData.shipPrices[shipIndex][1];
        }
        return totalValue;
    }

    /**
     * The colour switches with frameCounter % 4, so the cursor blinks. Row 0 frames the boat area,
     * and rows 1-7 are 13 px apart starting at y 149.
     */
    private void drawCursor(Graphics graphics) {
        if (GfxUtil.frameCounter % 4 <= 1) {
            graphics.setColor(130, 0, 130);
        } else {
            graphics.setColor(130, 255, 130);
        }
        switch (statCursor) {
            case 0:
                // Row 0 frames the boat picture and follows the panel through offsets[2]. The stat
                // rows use fixed y values, so statCursor 3 gives a box at y 175.
                graphics.drawRect(107, offsets[2] + 17, 125, 36);
                break;
            default:
                graphics.drawRect(107, 149 + (statCursor - 1) * 13, 125, 13);
                break;
        }
    }

    // ---------- STATE_MAIN_MENU ----------
    // The shipyard main menu: up/down moves through the 7 rows, OK activates
    // the highlighted row and transitions into the matching state.

    private void handleMainMenuInput() {
        // The mask the code labels UP moves the highlight up, wrapping from row 0 to row 6; the
        // DOWN mask below wraps from 6 back to 0.
        if (KeyInput.consumeKeyPress(1028)) {
            if (menuIndex > 0) {
                menuIndex--;
            } else {
                menuIndex = 6;
            }
        }
        if (KeyInput.consumeKeyPress(2304)) {
            if (menuIndex < 6) {
                menuIndex++;
            } else {
                menuIndex = 0;
            }
        }
        // The key state is cleared right after the row is activated, so the same OK cannot also
        // act as the first OK of the state just entered.
        if (KeyInput.consumeKeyPress(49184)) {
            activateMainMenuItem();
            KeyInput.clearKeyState();
        }
    }

    /**
     * Opens the state for the highlighted row. It first closes any popup and resets dialogType, so
     * no popup carries over from an earlier visit.
     */
    private void activateMainMenuItem() {
        flags[0] = false;
        flags[1] = false;
        dialogType = 0;
        switch (menuIndex) {
            case 0: // change boat
                listIndex = 0;
                state = STATE_CHANGE_BOAT;
                phase = 0;
                // The first fleet boat is loaded at once, so the panel has stats and a sell price
                // on its first frame.
                loadBoatStats(listIndex);
                return;
            case 1: // buy boat
                listIndex = 0;
                state = STATE_BUY_BOAT;
                phase = 0;
                return;
            case 2: // boom shop
                listIndex = 0;
                state = STATE_BOOM_SHOP;
                phase = 0;
                // The boom shop starts with the first three booms shown and the first one
                // selected.
                shopScroll = 0;
                shopIndex = 0;
                return;
            case 3: // sell boat
                listIndex = 0;
                state = STATE_SELL_BOAT;
                phase = 0;
                loadBoatStats(listIndex);
                return;
            case 4: // upgrade
                listIndex = 0;
                // Each visit starts in the stat editor with the cursor on the boat row and the
                // general prompt in the message box.
                subState = 0;
                statCursor = 0;
                state = STATE_UPGRADE;
                phase = 0;
                loadBoatStats(listIndex);
                messageBox.setText(GameData.uiTexts[1]);
                return;
            case 5: // save / load
                // Summaries are read from storage again before the menu opens, so they match the
                // stored records.
                loadSaveSlots();
                listIndex = 0;
                state = STATE_SAVE_MENU;
                return;
            case 6: // back to gate / theater
                listIndex = 0;
                // Row 6 only asks for confirmation; the leave itself starts in handleTheater.
                state = STATE_THEATER;
                return;
        }
    }

    // ---------- Boat stats load (change / sell / upgrade) ----------

    // Change/sell/upgrade all read the selected boat's sell value and current
    // stat levels from save data. Stats are linearly interpolated between the
    // base stats (shipBaseStats) and max stats (shipMaxStats) by level/5.
    private void loadBoatStats(int slot) {
        // Each stat is interpolated between shipBaseStats (level 0) and shipMaxStats (level
        // 5). The multiplication happens before the integer division. For example, with base 10,
        // max 30 and level 2: 10 + 20*2/5 = 18.
        int stat;
        // sellPrice starts at the ship's list price shipPrices[..][0]. Each stat then adds level
        // times its price unit times shipPrices[..][1], and the sum is halved at the end. For
        // example, a list price of 10000 and one stat at level 2 with unit 3 and factor 500 give
        // (10000 + 3000) / 2 = 6500.
        sellPrice = 0;
        int shipIndex = Integer.parseInt((String) SaveData.fleet.elementAt(slot));
        sellPrice = GameData.shipPrices[shipIndex][0];
        for (stat = 0; stat < baseStats.length; stat++) {
            // fleetLevels[stat] is parallel to fleet, so the element at slot is this boat's saved
            // level for that stat.
            int level = Integer.parseInt((String) SaveData.fleetLevels[stat].elementAt(slot));
            baseStats[stat] = GameData.shipBaseStats[shipIndex][stat]
                    + (GameData.shipMaxStats[shipIndex][stat] - GameData.shipBaseStats[shipIndex][stat]) * level / 5;
            sellPrice += level * GameData.statPriceUnits[stat] * GameData.shipPrices[shipIndex][1];
        }
        // A one-bit right shift halves the total, rounding down for positive values, so a boat
        // sells for half of what was spent on it.
        sellPrice >>= 1;
    }

    // ---------- STATE_CHANGE_BOAT ----------
    private void handleChangeBoat() {
        // The list can only move while no popup is open. Each move reloads the stats and sell
        // price of the newly selected slot.
        if (KeyInput.consumeKeyPress(4112) && listIndex > 0 && !flags[0]) {
            listIndex--;
            loadBoatStats(listIndex);
        }
        if (KeyInput.consumeKeyPress(8256) && listIndex < SaveData.fleet.size() - 1 && !flags[0]) {
            listIndex++;
            loadBoatStats(listIndex);
        }
        // OK toggles the popup. Each press also sets phase 1, so the first OK slides the panel
        // down behind the popup and the second leaves for the main menu.
        if (KeyInput.consumeKeyPress(49184)) {
            if (!flags[0]) {
                // chosenBoat is set only when the popup opens, so the second OK press that closes
                // the popup keeps the choice.
                SaveData.chosenBoat = listIndex;
            }
            flags[0] = !flags[0];
            if (flags[0]) {
                // pendingConfirm follows the popup, which holds slideMenu in phase 1 while the
                // popup stays open.
                pendingConfirm = true;
            } else {
                pendingConfirm = false;
            }
            phase = 1;
        }
        // CANCEL closes any popup and leaves without storing a new choice.
        if (KeyInput.consumeKeyPress(65536)) {
            flags[0] = false;
            phase = 1;
            pendingConfirm = false;
        }
    }

    // ---------- STATE_BUY_BOAT ----------
    private void handleBuyBoat() {
        if (KeyInput.consumeKeyPress(4112) && listIndex > 0 && !flags[0]) {
            listIndex--;
        }
        // In the buy screen the list runs over the whole catalogue, bounded by shipPrices rather
        // than the fleet.
        if (KeyInput.consumeKeyPress(8256) && listIndex < GameData.shipPrices.length - 1 && !flags[0]) {
            listIndex++;
        }
        if (KeyInput.consumeKeyPress(49184)) {
            if (!flags[0]) {
                // The checks run in a fixed order: the captain level requirement
                // (shipPrices[..][2]) first, then a full fleet of 3, then money. Only when all
                // three pass is the ship bought.
                if (SaveData.captainLevel < GameData.shipPrices[listIndex][2]) {
                    // For example, at captain level 3 with a ship that requires 5, the level
                    // message is chosen even when money and fleet room would allow the buy.
                    dialogType = 3;
                } else if (SaveData.fleet.size() == 3) {
                    dialogType = 2;
                } else if (SaveData.money < GameData.shipPrices[listIndex][0]) {
                    dialogType = 1;
                } else {
                    // The new boat gets a level "0" entry in each of the 7 stat lists. This keeps
                    // fleet and every fleetLevels vector the same length, which later code
                    // indexes by slot.
                    SaveData.fleet.addElement(listIndex + "");
                    SaveData.money -= GameData.shipPrices[listIndex][0];
                    dialogType = 0;
                    for (int stat = 0; stat < 7; stat++) {
                        SaveData.fleetLevels[stat].addElement("0");
                    }
                }
            }
            // The first OK runs the checks and opens the popup with their result. The next OK
            // closes it without buying again, because the purchase branch only runs while flags[0]
            // is false.
            flags[0] = !flags[0];
        }
        if (KeyInput.consumeKeyPress(65536)) {
            // CANCEL starts the slide-out, and slideMenu then returns to the main menu.
            flags[0] = false;
            phase = 1;
        }
    }

    // ---------- STATE_BOOM_SHOP ----------
    private int shopIndex;
    /**
     * Index of the leftmost of the three visible booms, from 0 to 3 for six booms.
     */
    private int shopScroll;

    /**
     * Handles the boom shop with its own left and right masks, 4096 and 8192, not the ones the
     * boat lists use. The selection runs over the six booms and a three-wide window follows it.
     */
    private void handleBoomPurchase() {
        if (KeyInput.consumeKeyPress(4096) && shopIndex > 0) {
            shopIndex--;
        }
        if (KeyInput.consumeKeyPress(8192) && shopIndex < 5) {
            shopIndex++;
        }
        // The window moves one step whenever the selection leaves it. Moving right to index 3 with
        // scroll 0 gives scroll 1, so the selection stays in the visible columns.
        if (shopIndex < shopScroll) {
            shopScroll--;
        }
        if (shopIndex > shopScroll + 2) {
            shopScroll++;
        }
        if (KeyInput.consumeKeyPress(49184)) { // OK: buy boom
            // Money is checked before ownership, so an owned boom the player cannot afford still
            // shows the money message. A boom that is owned and affordable shows the text of the
            // "Buy Ok" key instead of being bought again.
            if (SaveData.money >= boomPrices[shopIndex]) {
                if (!SaveData.ownedBooms[shopIndex]) {
                    SaveData.money -= boomPrices[shopIndex];
                    SaveData.ownedBooms[shopIndex] = true;
                } else {
                    message = Localizer.translate("Buy Ok");
                    messageTimer = 10;
                }
            } else {
                message = Localizer.translate("Money Not Buy");
                messageTimer = 10;
            }
        }
        // Goes straight back to the main menu. The boom shop draws no sliding panel, so nothing
        // waits for slideMenu.
        if (KeyInput.consumeKeyPress(65536)) { // CANCEL: return to main menu
            phase = 1;
            state = STATE_MAIN_MENU;
        }
        // The timer is decremented after the test. A timer set to 10 keeps the status text for 10
        // frames counting the press frame, and after that the money readout is rebuilt every
        // frame.
        if (messageTimer-- <= 0) {
            message = "$:" + SaveData.money;
        }
    }

    // ---------- STATE_SELL_BOAT ----------
    private void handleSellBoat() // takes the boat out of the fleet and adds its sell price to the score
    {
        // As in the change screen, the list moves only while no popup is open, and each move
        // reloads the price shown.
        if (KeyInput.consumeKeyPress(4112) && listIndex > 0 && !flags[0]) {
            listIndex--;
            loadBoatStats(listIndex);
        }
        if (KeyInput.consumeKeyPress(8256) && listIndex < SaveData.fleet.size() - 1 && !flags[0]) {
            listIndex++;
            loadBoatStats(listIndex);
        }
        if (KeyInput.consumeKeyPress(49184)) { // OK: sell boat
            if (!flags[0]) {
                // The last remaining boat cannot be sold; flags[1] switches the popup to the text
                // of the "Last Boat" key instead.
                if (SaveData.fleet.size() == 1) {
                    flags[1] = true;
                } else {
                    // Pays out the sellPrice that loadBoatStats last computed for this slot.
                    SaveData.money += sellPrice;
                    boolean wasLast = false;
                    // When the last slot is sold the selection steps back one; for example,
                    // selling slot 2 of three leaves listIndex at 1. Otherwise the same index now
                    // holds the next boat.
                    if (listIndex == SaveData.fleet.size() - 1) {
                        wasLast = true;
                    }
                    SaveData.fleet.removeElementAt(listIndex);
                    // The same slot is removed from all seven level lists, so they stay the same
                    // length as fleet and parallel to it.
                    for (int i = 0; i < SaveData.fleetLevels.length; i++) {
                        SaveData.fleetLevels[i].removeElementAt(listIndex);
                    }
                    if (wasLast) {
                        listIndex--;
                    }
                    // chosenBoat is reset to 0 because removing a boat shifts the indices of the
                    // boats after it.
                    SaveData.chosenBoat = 0;
                    // Loads stats and price for whichever boat now sits at listIndex.
                    loadBoatStats(listIndex);
                }
            }
            // As in buy, the first OK sells and shows the popup, and the second only closes it.
            flags[0] = !flags[0];
        }
        if (KeyInput.consumeKeyPress(65536)) {
            flags[0] = false;
            phase = 1;
        }
    }

    // ---------- STATE_UPGRADE ----------
    // Each boat has 7 upgradeable stats; a stat can be raised up to 5 levels.
    // subState: 0 = stat editor, 1 = confirm purchase, 2 = not enough money.

    private void handleUpgradeInput() {
        // Pending levels live in upgradeCounts and are only written to SaveData once confirmed in
        // subState 1. Until then every change just updates currentCost and the preview text.
        switch (subState) {
            case 0: // this substate edits the stat rows and previews +/- results
                // OK on the boat row does nothing. On a stat row it opens the confirm step when
                // currentCost fits the money, and otherwise the not-enough-money step, even when
                // no level is pending.
                if (KeyInput.consumeKeyPress(49184)) { // OK: ask to confirm the upgrades or report missing money
                    switch (statCursor) {
                        case 0:
                            break;
                        default:
                            if (currentCost <= SaveData.money) {
                                subState = 1;
                                break;
                            }
                            subState = 2;
                            break;
                    }
                }
                // CANCEL throws away all pending levels and the cost, resets the cursor and starts
                // the slide-out to the main menu.
                if (KeyInput.wasKeyPressed(65536)) {
                    flags[0] = false;
                    phase = 1;
                    for (int i = 0; i < upgradeCounts.length; i++) {
                        upgradeCounts[i] = 0;
                    }
                    currentCost = 0;
                    statCursor = 0;
                }
                if (KeyInput.wasKeyPressed(4112)) { // LEFT: -1 on the selected stat / previous boat
                    switch (statCursor) {
                        case 0:
                            // Changing boats discards the pending levels, so currentCost is
                            // recomputed to 0 and the prompt is reset.
                            if (listIndex > 0 && !flags[0]) {
                                listIndex--;
                                loadBoatStats(listIndex);
                                for (int i = 0; i < upgradeCounts.length; i++) {
                                    upgradeCounts[i] = 0;
                                }
                                currentCost = calcBoatValue(listIndex);
                                messageBox.setText(GameData.uiTexts[1]);
                            }
                            break;
                        default:
                            // A pending level can be removed only down to 0. Saved levels are
                            // never lowered here.
                            if (upgradeCounts[statCursor - 1] > 0) {
                                upgradeCounts[statCursor - 1]--;
                                currentCost = calcBoatValue(listIndex);
                                int shipIndex = Integer.parseInt((String) SaveData.fleet.elementAt(listIndex));
                                // current is the base stat plus one upgradeSteps unit per pending
                                // level, and next adds one more level, capped at 5. For example,
                                // base 18, step 4 and one pending level give current 22 and next
                                // 26. The text shows next only while neither the saved level nor
                                // the pending count has reached 5; otherwise it shows the fixed
                                // max-level text.
                                int current = baseStats[statCursor - 1] + upgradeCounts[statCursor - 1] * GameData.upgradeSteps[shipIndex][statCursor - 1];
                                int next = baseStats[statCursor - 1] + (
                                        upgradeCounts[statCursor - 1] >= 5 ? 5 : (upgradeCounts[statCursor - 1] + 1)) * GameData.upgradeSteps[shipIndex][statCursor - 1];
                                messageBox.setText(GameData.uiTexts[2]
                                        + GameData.statNames[statCursor - 1] + ":" + current + ","
                                        + (Integer.parseInt((String) SaveData.fleetLevels[statCursor - 1].elementAt(listIndex)) >= 5
                                        ? "\u5df2\u5347\u81f3\u9876\u7ea7"
                                        : (upgradeCounts[statCursor - 1] >= 5 ? "\u5df2\u5347\u81f3\u9876\u7ea7"
                                        : GameData.uiTexts[3] + GameData.statNames[statCursor - 1] + ":" + next)));
                            }
                            // The pressed arrow is lit even when nothing changed, so every press
                            // gets a visible flash.
                            showLeftArrow = true;
                            break;
                    }
                }
                if (KeyInput.wasKeyPressed(8256)) { // RIGHT: +1 on the selected stat / next boat
                    switch (statCursor) {
                        case 0:
                            if (listIndex < SaveData.fleet.size() - 1 && !flags[0]) {
                                listIndex++;
                                for (int i = 0; i < upgradeCounts.length; i++) {
                                    upgradeCounts[i] = 0;
                                }
                                currentCost = calcBoatValue(listIndex);
                                loadBoatStats(listIndex);
                                messageBox.setText(GameData.uiTexts[1]);
                            }
                            break;
                        default:
                            // Saved level plus pending levels may not pass 5. With a saved level
                            // of 3, two presses reach 5 and a third is ignored.
                            if (Integer.parseInt((String) SaveData.fleetLevels[statCursor - 1].elementAt(listIndex)) + upgradeCounts[statCursor - 1] < 5) {
                                upgradeCounts[statCursor - 1]++;
                                currentCost = calcBoatValue(listIndex);
                                int shipIndex = Integer.parseInt((String) SaveData.fleet.elementAt(listIndex));
                                int current = baseStats[statCursor - 1] + upgradeCounts[statCursor - 1] * GameData.upgradeSteps[shipIndex][statCursor - 1];
                                int next = baseStats[statCursor - 1] + (
                                        upgradeCounts[statCursor - 1] >= 5 ? 5 : (upgradeCounts[statCursor - 1] + 1)) * GameData.upgradeSteps[shipIndex][statCursor - 1];
                                messageBox.setText(GameData.uiTexts[2]
                                        + GameData.statNames[statCursor - 1] + ":" + current + ","
                                        + (Integer.parseInt((String) SaveData.fleetLevels[statCursor - 1].elementAt(listIndex)) >= 5
                                        ? "\u5df2\u5347\u81f3\u9876\u7ea7"
                                        : (upgradeCounts[statCursor - 1] >= 5 ? "\u5df2\u5347\u81f3\u9876\u7ea7"
                                        : GameData.uiTexts[3] + GameData.statNames[statCursor - 1] + ":" + next)));
                            }
                            // As with the left arrow, the right arrow flashes on every press.
                            showRightArrow = true;
                            break;
                    }
                }
                // Eight rows: 0 is the boat row and 1..7 are the stats, so UP from 0 wraps to 7.
                // Each move refreshes the message box for the new row.
                if (KeyInput.wasKeyPressed(1028)) { // UP: select previous stat row (wraps 0..7)
                    statCursor--;
                    if (statCursor < 0) {
                        statCursor = 7;
                    }
                    if (statCursor == 0) {
                        messageBox.setText(GameData.uiTexts[1]);
                    } else {
                        int shipIndex = Integer.parseInt((String) SaveData.fleet.elementAt(listIndex));
                        int current = baseStats[statCursor - 1] + upgradeCounts[statCursor - 1] * GameData.upgradeSteps[shipIndex][statCursor - 1];
                        int next = baseStats[statCursor - 1] + (
                                upgradeCounts[statCursor - 1] >= 5 ? 5 : (upgradeCounts[statCursor - 1] + 1)) * GameData.upgradeSteps[shipIndex][statCursor - 1];
                        messageBox.setText(GameData.uiTexts[2]
                                + GameData.statNames[statCursor - 1] + ":" + current + ","
                                + (Integer.parseInt((String) SaveData.fleetLevels[statCursor - 1].elementAt(listIndex)) >= 5
                                ? "\u5df2\u5347\u81f3\u9876\u7ea7"
                                : (upgradeCounts[statCursor - 1] >= 5 ? "\u5df2\u5347\u81f3\u9876\u7ea7"
                                : GameData.uiTexts[3] + GameData.statNames[statCursor - 1] + ":" + next)));
                    }
                }
                // DOWN wraps from 7 back to 0 and returns once the text is set, because no later
                // check in this substate needs to run.
                if (KeyInput.wasKeyPressed(2304)) { // DOWN: select next stat row (wraps 7..0)
                    statCursor++;
                    if (statCursor > 7) {
                        statCursor = 0;
                    }
                    if (statCursor == 0) {
                        messageBox.setText(GameData.uiTexts[1]);
                        return;
                    }
                    int shipIndex = Integer.parseInt((String) SaveData.fleet.elementAt(listIndex));
                    int current = baseStats[statCursor - 1] + upgradeCounts[statCursor - 1] * GameData.upgradeSteps[shipIndex][statCursor - 1];
                    int next = baseStats[statCursor - 1] + (
                            upgradeCounts[statCursor - 1] >= 5 ? 5 : (upgradeCounts[statCursor - 1] + 1)) * GameData.upgradeSteps[shipIndex][statCursor - 1];
                    messageBox.setText(GameData.uiTexts[2]
                            + GameData.statNames[statCursor - 1] + ":" + current + ","
                            + (Integer.parseInt((String) SaveData.fleetLevels[statCursor - 1].elementAt(listIndex)) >= 5
                            ? "\u5df2\u5347\u81f3\u9876\u7ea7"
                            : (upgradeCounts[statCursor - 1] >= 5 ? "\u5df2\u5347\u81f3\u9876\u7ea7"
                            : GameData.uiTexts[3] + GameData.statNames[statCursor - 1] + ":" + next)));
                    return;
                }
                break;
            // Each saved level gets its pending levels added. The money is then charged with
            // calcBoatValue while upgradeCounts still hold them, since zeroing them first would
            // make the charge 0.
            case 1: // this substate writes the accumulated +N values into fleetLevels and subtracts cost
                if (KeyInput.consumeKeyPress(49184)) {
                    for (int i = 0; i < SaveData.fleetLevels.length; i++) {
                        int current = Integer.parseInt((String) SaveData.fleetLevels[i].elementAt(listIndex));
                        int next = current + upgradeCounts[i];
                        SaveData.fleetLevels[i].setElementAt(next + "", listIndex);
                    }
                    SaveData.money -= calcBoatValue(listIndex);
                    for (int i = 0; i < upgradeCounts.length; i++) {
                        upgradeCounts[i] = 0;
                    }
                    currentCost = 0;
                    subState = 0;
                    // baseStats is rebuilt from the new saved levels, so the bars and later
                    // previews start from the upgraded boat.
                    loadBoatStats(listIndex);
                    return;
                }
                if (KeyInput.consumeKeyPress(65536)) {
                    subState = 0;
                    return;
                }
                break;
            // Substate 2 only reports missing money; either OK or CANCEL returns to the editor
            // with the pending levels kept.
            case 2:
                if (KeyInput.consumeKeyPress(49184)) {
                    subState = 0;
                    return;
                }
                if (KeyInput.consumeKeyPress(65536)) {
                    subState = 0;
                    return;
                }
                break;
        }
    }

    // ---------- STATE_SAVE_MENU ----------
    // Save-slot menu: three slots with a pulsing selection frame.
    // saveSummaries[i][0] = chapter + "-" + stage byte of the record, [i][1] = save time stored in the record,
    // [i][2] = "New" marker of the last written slot. subPhase: 0 = slot select,
    // 1 = saved, 2 = confirm overwrite.
    private int pulseColor;

    /**
     * Runs the three save-slot dialogs. saveSlot is one-based, from 1 to 3, so record keys and
     * array indices use saveSlot - 1.
     */
    private void handleSaveMenu() {
        switch (subPhase) {
            case 0:
                if (KeyInput.consumeKeyPress(4112) && saveSlot > 1) {
                    saveSlot--;
                }
                if (KeyInput.consumeKeyPress(8256) && saveSlot < 3) {
                    saveSlot++;
                }
                if (KeyInput.consumeKeyPress(49184)) {
                    // A filled slot asks for confirmation first. An empty one is written at once.
                    if (!saveSummaries[saveSlot - 1][0].equals("")) {
                        subPhase = 2;
                    } else {
                        // The "new" record marks the chosen slot. The save itself is stored under
                        // key "0", "1" or "2", and the summaries are then reloaded so the new text
                        // and marker show at once.
                        GfxUtil.accessRecord(false, buildSlotFlags(saveSlot), "new");
                        GfxUtil.accessRecord(false, buildSaveData(), saveSlot - 1 + "");
                        loadSaveSlots();
                        subPhase = 1;
                    }
                }
                // Leaving resets the slot choice to 1, so the next visit starts on the first slot.
                if (KeyInput.consumeKeyPress(65536)) {
                    state = STATE_MAIN_MENU;
                    saveSlot = 1;
                    loadSaveSlots();
                }
                // The frame colour advances only while the player is choosing a slot.
                updatePulse();
                return;
            // The saved message stays until CANCEL returns to slot selection.
            case 1:
                if (KeyInput.consumeKeyPress(65536)) {
                    subPhase = 0;
                    return;
                }
                return;
            case 2:
                // Confirming overwrites the slot with the same three steps as the empty-slot path.
                if (KeyInput.consumeKeyPress(49184)) {
                    GfxUtil.accessRecord(false, buildSlotFlags(saveSlot), "new");
                    GfxUtil.accessRecord(false, buildSaveData(), saveSlot - 1 + "");
                    loadSaveSlots();
                    subPhase = 1;
                    return;
                }
                if (KeyInput.consumeKeyPress(65536)) {
                    subPhase = 0;
                    return;
                }
                return;
        }
    }

    // ---------- STATE_THEATER ----------
    private void handleTheater() {
        // OK starts the slide-out, and update() changes scenes once it ends; CANCEL returns to the
        // main menu.
        if (KeyInput.consumeKeyPress(49184)) {
            state = STATE_LEAVING;
        }
        if (KeyInput.consumeKeyPress(65536)) {
            state = STATE_MAIN_MENU;
        }
    }

    // ---------- shared UI draw helpers ----------

    private static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        // A filled box with a 1-px light outline. In MIDP, drawRect covers one pixel more than
        // fillRect in each direction.
        graphics.setColor(0x194A6C);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0xA6D4F3);
        graphics.drawRect(x, y, width, height);
    }

    /**
     * Draws one horizontal line per colour, each 1 px below the last, so three colours make a
     * 3-px-tall bar of the given width. A width of 0 still draws one pixel per line.
     */
    private static void drawColorBars(Graphics graphics, int[] colors, int x, int y, int width) {
        int i = 0;
        while (i < colors.length) {
            graphics.setColor(colors[i]);
            graphics.drawLine(x, y + 1 * i, x + width, y + 1 * i);
            i++;
        }
    }

    /**
     * Each value is scaled to a 60-px full bar, with rows 13 px apart. For example, 18 of a
     * maximum of 30 draws 18*60/30 = 36 px.
     */
    private void drawStatBars(Graphics graphics, int[] colors, int x, int y, int[] values, int[] maxValues) {
        for (int i = 0; i < values.length; i++) {
            drawColorBars(graphics, colors, x, y + (i) * 13, values[i] * 60 / maxValues[i]);
        }
    }

    /**
     * The fleet slot in listIndex is turned into a ship index first, since every catalogue table
     * is indexed by ship.
     */
    private void drawChangeBoat(Graphics graphics) {
        int shipIndex = Integer.parseInt((String) SaveData.fleet.elementAt(listIndex));
        // Anchor 17 is TOP plus HCENTER in MIDP, so the name is centred on the response panel's
        // middle.
        GfxUtil.drawColoredString(graphics, GameData.shipNames[shipIndex],
                240 - bgImages[4].getWidth() / 2, offsets[2] + 2, 17, 0xFFFFFF);
        // The boat picture is centred on the panel and its bottom edge sits 50 px below the panel
        // top, whatever the picture's height.
        graphics.drawImage(boatImages[shipIndex],
                240 - bgImages[4].getWidth() / 2 - boatImages[shipIndex].getWidth() / 2,
                offsets[2] + 50 - boatImages[shipIndex].getHeight(), Graphics.TOP | Graphics.LEFT);
        // Stat bars start 58 px into the panel and 63 px below its top, so they slide with the
        // panel.
        int barX = 240 - bgImages[4].getWidth() + 58;
        int barY = 63 + offsets[2];

        drawStatBars(graphics, barTrackColors, barX, barY, baseStats, GameData.shipMaxStats[shipIndex]);

        graphics.setColor(0xAAAAAA);
        GfxUtil.drawColoredString(graphics, labels[13],
                240 - bgImages[4].getWidth() / 2, offsets[2] + 177, Graphics.TOP | Graphics.HCENTER,
                barColors[GfxUtil.frameCounter % barColors.length]);
        // The key hints are hidden while the confirm popup is open.
        if (!pendingConfirm) {
            GfxUtil.drawStringPair(graphics, labels[34], labels[23], 0, 240, 320, 0xAAAAAA);
        }
        // The popup shows the 1-based boat number chosen in chosenBoat.
        if (flags[0]) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(bgImages[6], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            GfxUtil.drawColoredString(graphics,
                    GfxUtil.format(labels[25], new String[]{"" + (SaveData.chosenBoat + 1)}),
                    120, 160, Graphics.TOP | Graphics.HCENTER, 0xAAAAAA);
        }
    }

    /**
     * In the buy screen listIndex is already a ship index, so it indexes the images and catalogue
     * tables directly.
     */
    private void drawBuyBoat(Graphics graphics) {
        graphics.drawImage(boatImages[listIndex],
                240 - bgImages[4].getWidth() / 2 - boatImages[listIndex].getWidth() / 2,
                offsets[2] + 50 - boatImages[listIndex].getHeight(), Graphics.TOP | Graphics.LEFT);
        int barX = 240 - bgImages[4].getWidth() + 58;
        int barY = 63 + offsets[2];
        // Only the picture is drawn during the slide; the name, bars, price and prompts wait until
        // the panel stops.
        if (!sliding) {
            GfxUtil.drawColoredString(graphics, GameData.shipNames[listIndex],
                    240 - bgImages[4].getWidth() / 2, offsets[2] + 2, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
            // A catalogue ship has no saved levels, so its bars show the base stats from
            // shipBaseStats.
            drawStatBars(graphics, barTrackColors, barX, barY, GameData.shipBaseStats[listIndex], GameData.shipMaxStats[listIndex]);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(labels[2] + GameData.shipPrices[listIndex][0],
                    240 - (bgImages[4].getWidth() >> 1), offsets[2] + 152, Graphics.TOP | Graphics.HCENTER);
            GfxUtil.drawColoredString(graphics, labels[4],
                    240 - bgImages[4].getWidth() / 2, offsets[2] + 177, Graphics.TOP | Graphics.HCENTER,
                    barColors[GfxUtil.frameCounter % barColors.length]);
            GfxUtil.drawStringPair(graphics, labels[14], labels[23], 0, 240, 320, 0xAAAAAA);
        }
        if (flags[0]) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(bgImages[6], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            // The popup text follows the dialogType that handleBuyBoat chose for this press.
            switch (dialogType) {
                case 0:
                    GfxUtil.drawColoredString(graphics, labels[8], 120, 160, Graphics.TOP | Graphics.HCENTER, 0xAAAAAA);
                    return;
                case 1:
                    GfxUtil.drawColoredString(graphics, labels[10], 120, 160, Graphics.TOP | Graphics.HCENTER, 0xAAAAAA);
                    return;
                case 2:
                    GfxUtil.drawColoredString(graphics, labels[11], 120, 160, Graphics.TOP | Graphics.HCENTER, 0xAAAAAA);
                    return;
                case 3:
                    GfxUtil.drawColoredString(graphics, labels[26], 120, 160, Graphics.TOP | Graphics.HCENTER, 0xAAAAAA);
                    return;
                default:
                    return;
            }
        }
    }

    private void drawBoomShop(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(bgImages[6], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        // Icons start 22 px below the popup's top edge; for example, panelHeight 111 gives 160 -
        // 55 + 22 = 127.
        int top = 160 - panelHeight / 2 + 22;
        for (int i = 0; i < 3; i++) {
            graphics.setColor(0x585858);
            // The lighter square is drawn 1 px down and right, and the dark square over it, which
            // leaves a light edge on the right and bottom.
            graphics.fillRect(22 + i * 66 + 1, top + 1, 60, 60);
            graphics.setColor(0x3E3E3E);
            graphics.fillRect(22 + i * 66, top, 60, 60);
            // Column i shows boom shopScroll + i, so the three columns always show consecutive
            // booms.
            graphics.drawImage(boomImages[shopScroll + i], 25 + i * 66, 3 + top, Graphics.TOP | Graphics.LEFT);
        }

        // The left arrow lights up at the first window position and the right one at 3, the last
        // position for six booms in three columns.
        buttons[1].drawFrame(shopScroll == 0 ? 1 : 0, graphics, 5, 160, false);
        buttons[1].drawFrame(shopScroll == 3 ? 1 : 0, graphics, 235, 160, true);

        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xFFFFFF);
        // Three nested rectangles, each 1 px further out, make a 3-px white frame around the
        // selected icon. Its column is shopIndex - shopScroll, which is always 0, 1 or 2.
        graphics.drawRect(25 + (shopIndex - shopScroll) * 66 - 3, 3 + top - 3,
                boomImages[0].getWidth() + 5, 64);
        graphics.drawRect(25 + (shopIndex - shopScroll) * 66 - 2, 3 + top - 2,
                boomImages[0].getWidth() + 3, 62);
        graphics.drawRect(25 + (shopIndex - shopScroll) * 66 - 1, 3 + top - 1,
                boomImages[0].getWidth() + 1, 60);

        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < 3; i++) {
            // An owned boom shows the text of the "Buy Ok" key under its icon; otherwise it shows
            // the boom's price.
            if (SaveData.ownedBooms[i + shopScroll]) {
                graphics.drawString(labels[33], 22 + i * 66 + 2,
                        3 + top + boomImages[i].getHeight(), Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString(boomPrices[i + shopScroll] + "", 22 + i * 66 + 2,
                        3 + top + boomImages[i].getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        graphics.setColor(0xFFFF00);
        // The status or money text is anchored at its bottom, on the popup's lower edge.
        graphics.drawString(message, 120, 160 + panelHeight / 2,
                Graphics.BOTTOM | Graphics.HCENTER);
        GfxUtil.drawStringPair(graphics, labels[14], labels[23], 0, 240, 160 + panelHeight / 2, 0xFFFFFF);
    }

    /**
     * Same layout as the change screen, but with the green bars and the halved sellPrice as the
     * price line.
     */
    private void drawSellBoat(Graphics graphics) // draws the sell boat
    {
        int shipIndex = Integer.parseInt((String) SaveData.fleet.elementAt(listIndex));
        graphics.drawImage(boatImages[shipIndex],
                240 - bgImages[4].getWidth() / 2 - boatImages[shipIndex].getWidth() / 2,
                offsets[2] + 50 - boatImages[shipIndex].getHeight(), Graphics.TOP | Graphics.LEFT);
        int barX = 240 - bgImages[4].getWidth() + 58;
        int barY = 63 + offsets[2];
        if (!sliding) {
            GfxUtil.drawColoredString(graphics, GameData.shipNames[shipIndex],
                    240 - bgImages[4].getWidth() / 2, offsets[2] + 2, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
            drawStatBars(graphics, barBackColors, barX, barY, baseStats, GameData.shipMaxStats[shipIndex]);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(labels[2] + sellPrice,
                    240 - (bgImages[4].getWidth() >> 1), offsets[2] + 152, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0xAAAAAA);
            GfxUtil.drawColoredString(graphics, labels[5],
                    240 - bgImages[4].getWidth() / 2, offsets[2] + 177, Graphics.TOP | Graphics.HCENTER,
                    barColors[GfxUtil.frameCounter % barColors.length]);
            GfxUtil.drawStringPair(graphics, labels[35], labels[23], 0, 240, 320, 0xFFFFFF);
        }
        if (flags[0]) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(bgImages[6], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            // flags[1] is set only when selling the last boat, and selects that message over the
            // one for a sale that went through.
            if (flags[1]) {
                GfxUtil.drawColoredString(graphics, labels[27], 120, 160, Graphics.TOP | Graphics.HCENTER, 0xAAAAAA);
            } else {
                GfxUtil.drawColoredString(graphics, labels[9], 120, 160, Graphics.TOP | Graphics.HCENTER, 0xAAAAAA);
            }
        }
    }

    /**
     * Only substate 0 draws the editor; substates 1 and 2 draw just a popup over the HUD.
     */
    private void drawUpgrade(Graphics graphics) {

        switch (subState) {
            case 0:
                drawUpgradeStats(graphics);
                return;
            case 1:
                graphics.drawImage(bgImages[6], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                graphics.setColor(0xAAAAAA);
                graphics.drawString(GameData.uiTexts[5] + "？", 120, 130, Graphics.TOP | Graphics.HCENTER);
                // The confirm popup works out the cost again from upgradeCounts instead of using
                // currentCost.
                graphics.drawString(GameData.uiTexts[4] + ":" + calcBoatValue(listIndex), 120, 150, Graphics.TOP | Graphics.HCENTER);
                GfxUtil.drawStringPair(graphics, GameData.uiTexts[6], GameData.uiTexts[7], 0, 240, 160 + panelHeight / 2, 0xAAAAAA);
                return;
            case 2:
                graphics.drawImage(bgImages[6], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                graphics.setColor(0xAAAAAA);
                graphics.drawString(GameData.uiTexts[9], 120, 140, Graphics.TOP | Graphics.HCENTER);
                GfxUtil.drawStringPair(graphics, GameData.uiTexts[6], GameData.uiTexts[8], 0, 240, 160 + panelHeight / 2, 0xAAAAAA);
                return;
            default:
                return;
        }
    }

    /**
     * Draws the detail picture, preview and base bars, cost, cursor, message box and the plus and
     * minus buttons for the fleet boat in listIndex.
     */
    private void drawUpgradeStats(Graphics graphics) {
        int shipIndex = Integer.parseInt((String) SaveData.fleet.elementAt(listIndex));
        System.out.println("++++++++++++++++++++++++++++++++++++++" + shipIndex);
        // detailImage is cleared first, so the picture is loaded again from /e/50<ship>.png on
        // every call.
        if (detailImage != null) {
            detailImage = null;
        }
        if (detailImage == null) {
            detailImage = GfxUtil.loadImage("/e/50" + shipIndex + ".png");
        }
        if (detailImage != null) {
            graphics.drawImage(detailImage,
                    240 - bgImages[4].getWidth() / 2 - detailImage.getWidth() / 2,
                    offsets[2] + 50 - detailImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        int barX = 240 - bgImages[4].getWidth() + 58;
        int barY = 63 + offsets[2];
        // Each preview bar uses the base stat plus the pending levels times upgradeSteps and is
        // drawn first. The base bar is then drawn over it, so only the pending increase shows in
        // green past its end. For example, base 18, step 4, two pending levels and a maximum of 30
        // give 52 px against 36 px.
        drawColorBars(graphics, barBackColors, barX, barY,
                (baseStats[0] + upgradeCounts[0] * GameData.upgradeSteps[shipIndex][0]) * 60 / GameData.shipMaxStats[shipIndex][0]);
        drawColorBars(graphics, barBackColors, barX, barY + 13,
                (baseStats[1] + upgradeCounts[1] * GameData.upgradeSteps[shipIndex][1]) * 60 / GameData.shipMaxStats[shipIndex][1]);
        drawColorBars(graphics, barBackColors, barX, barY + 26,
                (baseStats[2] + upgradeCounts[2] * GameData.upgradeSteps[shipIndex][2]) * 60 / GameData.shipMaxStats[shipIndex][2]);
        drawColorBars(graphics, barBackColors, barX, barY + 39,
                (baseStats[3] + upgradeCounts[3] * GameData.upgradeSteps[shipIndex][3]) * 60 / GameData.shipMaxStats[shipIndex][3]);
        drawColorBars(graphics, barBackColors, barX, barY + 52,
                (baseStats[4] + upgradeCounts[4] * GameData.upgradeSteps[shipIndex][4]) * 60 / GameData.shipMaxStats[shipIndex][4]);
        drawColorBars(graphics, barBackColors, barX, barY + 65,
                (baseStats[5] + upgradeCounts[5] * GameData.upgradeSteps[shipIndex][5]) * 60 / GameData.shipMaxStats[shipIndex][5]);
        drawColorBars(graphics, barBackColors, barX, barY + 78,
                (baseStats[6] + upgradeCounts[6] * GameData.upgradeSteps[shipIndex][6]) * 60 / GameData.shipMaxStats[shipIndex][6]);
        drawStatBars(graphics, barTrackColors, barX, barY, baseStats, GameData.shipMaxStats[shipIndex]);

        graphics.setColor(0xFFFFFF);
        graphics.drawString(GameData.uiTexts[4]+":" + currentCost,
                240 - (bgImages[4].getWidth() >> 1), offsets[2] + 177, Graphics.TOP | Graphics.HCENTER);

        graphics.setColor(0xAAAAAA);
        GfxUtil.drawStringPair(graphics, labels[36], labels[23], 0, 240, 320, 0xAAAAAA);
        drawCursor(graphics);
        GfxUtil.drawColoredString(graphics, GameData.shipNames[shipIndex],
                240 - bgImages[4].getWidth() / 2, offsets[2] + 2, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
        // The message box sits 152 px below the panel top, between the bars and the cost line.
        messageBox.draw(graphics, offsets[2] + 152, 0x00FF00);

        // Every stat row gets an idle minus button left of the bar and a plus button right of it.
        for (int i = 0; i < baseStats.length; i++) {
            plusButton.drawFrame(1, graphics, barX - 5, barY + 2 + (i) * 13, false);
            plusButton.drawFrame(3, graphics, barX + 70, barY + 2 + (i) * 13, false);
        }
        if (showLeftArrow) {
            // The pressed form is drawn over the cursor row's button, and the flag is cleared so
            // the flash lasts one paint.
            plusButton.drawFrame(0, graphics, barX - 5, barY + 2 + (statCursor - 1) * 13, false);
            showLeftArrow = false;
        }
        if (showRightArrow) {
            plusButton.drawFrame(2, graphics, barX + 70, barY + 2 + (statCursor - 1) * 13, false);
            showRightArrow = false;
        }
        graphics.setClip(0, 0, 240, 320);
        // Reuses the popup layout of the other boat screens, choosing among three texts by
        // dialogType.
        if (flags[0]) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(bgImages[6], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            switch (dialogType) {
                case 0:
                    GfxUtil.drawColoredString(graphics, labels[10], 120, 160, Graphics.TOP | Graphics.HCENTER, 0xAAAAAA);
                    return;
                case 1:
                    GfxUtil.drawColoredString(graphics, labels[12], 120, 160, Graphics.TOP | Graphics.HCENTER, 0xAAAAAA);
                    return;
                case 2:
                    GfxUtil.drawColoredString(graphics, labels[7], 120, 160, Graphics.TOP | Graphics.HCENTER, 0xAAAAAA);
                    return;
                default:
                    return;
            }
        }
    }

    private void drawSaveMenu(Graphics graphics) {
        graphics.drawImage(bgImages[6], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        switch (subPhase) {
            case 0:
                // Three 57-px boxes with 17-px gaps sit at x 17, 91 and 165, inset 25 px from the
                // popup's top and bottom.
                int boxHeight = panelHeight - 50;
                int boxTop = 160 - panelHeight / 2 + 25;
                drawPanel(graphics, 17, boxTop, 57, boxHeight);
                drawPanel(graphics, 91, boxTop, 57, boxHeight);
                drawPanel(graphics, 165, boxTop, 57, boxHeight);

                graphics.setColor(0xFFFFFF);
                graphics.drawString(labels[28], 20, boxTop, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(labels[29], 94, boxTop, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(labels[30], 168, boxTop, Graphics.TOP | Graphics.LEFT);

                GfxUtil.drawStringPair(graphics, labels[31], labels[23], 0, 240, 160 + panelHeight / 2, 0xFFFFFF);
                for (int i = 0; i < 3; i++) {
                    // The slot marked "New" by the last save is drawn in orange.
                    if (saveSummaries[i][2].length() != 0) {
                        graphics.setColor(0xFFA800);
                    } else {
                        graphics.setColor(0xFFFFFF);
                    }
                    // The box for slot i starts at 17*(i+1) + 57*i. The save time goes 20 px into
                    // the box and the chapter-stage text 40 px in.
                    graphics.drawString(saveSummaries[i][0], 17 * (i + 1) + 57 * (i) + 3, boxTop + 40, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(saveSummaries[i][1], 17 * (i + 1) + 57 * (i) + 3, boxTop + 20, Graphics.TOP | Graphics.LEFT);
                }

                // The two frame rectangles make a 2-px border whose green channel follows
                // pulseColor, so the chosen slot's frame pulses.
                graphics.setColor(0x82, pulseColor, 0x82);
                graphics.drawRect(17 * (saveSlot) + 57 * (saveSlot - 1), boxTop, 57, boxHeight);
                graphics.drawRect(17 * (saveSlot) + 57 * (saveSlot - 1) + 1, boxTop + 1, 57 - 2, boxHeight - 2);
                return;
            case 1:
                graphics.setColor(0xFFFFFF);
                graphics.drawString(labels[42], 120,
                        160, Graphics.TOP | Graphics.HCENTER);
                GfxUtil.drawStringPair(graphics, "", labels[23],
                        0, 240, 160 + panelHeight / 2, 0xFFFFFF);
                return;
            case 2:
                graphics.setColor(0xFFFFFF);
                graphics.drawString(labels[41], 120,
                        160, Graphics.TOP | Graphics.HCENTER);
                GfxUtil.drawStringPair(graphics, labels[15], labels[16],
                        0, 240, 160 + panelHeight / 2, 0xFFFFFF);
                return;
        }
    }

    // ---------- STATE_THEATER ----------

    private void drawTheater(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(bgImages[6], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        graphics.setColor(0xAAAAAA);
        graphics.drawString(labels[19], 120, 140, Graphics.TOP | Graphics.HCENTER);
        GfxUtil.drawStringPair(graphics, labels[15], labels[16], 0, 240,
                160 + panelHeight / 2, 0xAAAAAA);
    }

    /**
     * The upgrade screen's minus and plus button sprite, loaded in enter().
     */
    private AnimatedSprite plusButton;
    /**
     * Height of the popup image, set in enter(). Every centred popup places its rows from it.
     */
    private int panelHeight;
    /**
     * 0 while pulseColor rises and 1 while it falls.
     */
    private int pulseState;
    /**
     * The current boat's detail picture in the upgrade screen.
     */
    private Image detailImage;
    /**
     * Builds the fixed 128-byte save record. The layout is: byte 0 stage, byte 1 captain level,
     * bytes 2-5 money, byte 6 chosenBoat, bytes 7-10 the fleet count and up to 3 ship indices, bytes
     * 11-31 the stat levels, bytes 32-41 the owned booms, bytes 42-51 the cleared chapters, byte
     * 52 the chapter, byte 53 the time-string length, then the time text. loadSaveSlots reads
     * bytes 0, 52, 53 and 54 by absolute offset, so any change to the field order or sizes must be made in
     * both places.
     */
    private byte[] buildSaveData() {
        // Bytes not written stay 0. The time text starts at byte 54, so arraycopy throws if it is
        // longer than the 74 bytes left.
        byte[] saveBuffer = new byte[128];
        int cursor = 0;
        byte stageByte = (byte) SaveData.stagesCleared;
        saveBuffer[cursor] = stageByte;
        cursor++;
        byte levelByte = (byte) SaveData.captainLevel;
        saveBuffer[cursor] = levelByte;
        cursor++;
        // Money goes in as four little-endian bytes at offsets 2-5.
        byte[] moneyBytes = intToBytes(SaveData.money);
        System.arraycopy(moneyBytes, 0, saveBuffer, cursor, moneyBytes.length);
        cursor += moneyBytes.length;
        byte chosenBoatByte = (byte) SaveData.chosenBoat;
        saveBuffer[cursor] = chosenBoatByte;
        cursor++;

        // One count byte and up to three ship indices. Buying stops at three boats, so the indices
        // fit.
        byte[] fleetBytes = new byte[4];
        fleetBytes[0] = (byte) SaveData.fleet.size();
        for (int i = 0; i < SaveData.fleet.size(); i++) {
            fleetBytes[i + 1] = (byte) Integer.parseInt((String) SaveData.fleet.elementAt(i));
        }
        System.arraycopy(fleetBytes, 0, saveBuffer, cursor, fleetBytes.length);
        cursor += fleetBytes.length;

        // Seven stats times three slots, at index stat*3 + slot. For example, stat 2 of slot 1
        // lands at 7, which is absolute byte 18. Slots with no boat stay 0.
        byte[] levelBytes = new byte[21];
        for (int i = 0; i < SaveData.fleetLevels.length; i++) {
            for (int j = 0; j < SaveData.fleet.size(); j++) {
                levelBytes[i * 3 + j] = (byte) Integer.parseInt((String) SaveData.fleetLevels[i].elementAt(j));
            }
        }
        System.arraycopy(levelBytes, 0, saveBuffer, cursor, levelBytes.length);
        cursor += levelBytes.length;

        // One count byte is followed by one byte per flag, so this block holds at most 9 flags.
        // The six ownedBooms fit.
        byte[] boomBytes = new byte[10];
        boomBytes[0] = (byte) SaveData.ownedBooms.length;
        for (int i = 0; i < SaveData.ownedBooms.length; i++) {
            boomBytes[i + 1] = (byte) (SaveData.ownedBooms[i] ? 1 : 0);
        }
        System.arraycopy(boomBytes, 0, saveBuffer, cursor, boomBytes.length);
        cursor += boomBytes.length;

        byte[] clearedBytes = new byte[10];
        // Same layout as the boom block: one count byte and one 0/1 byte per cleared chapter.
        clearedBytes[0] = (byte) SaveData.chaptersCleared.length;
        for (int i = 0; i < SaveData.chaptersCleared.length; i++) {
            clearedBytes[i + 1] = (byte) (SaveData.chaptersCleared[i] ? 1 : 0);
        }
        System.arraycopy(clearedBytes, 0, saveBuffer, cursor, clearedBytes.length);
        cursor += clearedBytes.length;

        byte chapterByte = (byte) SaveData.currentChapter;
        saveBuffer[cursor] = chapterByte;
        System.out.println("temp9=" + chapterByte);
        System.out.println("index" + cursor);
        cursor++;

        TimeZone.getTimeZone("GMT+08:00");
        byte[] timeBytes = GfxUtil.getTimeString().getBytes();
        // Byte 53 holds the byte length of the time text, which loadSaveSlots uses to read it
        // back.
        saveBuffer[cursor] = (byte) timeBytes.length;
        cursor++;
        System.arraycopy(timeBytes, 0, saveBuffer, cursor, timeBytes.length);
        return saveBuffer;
    }

    /**
     * One byte per slot, 1 only at the one-based selectedSlot. Slot 2, for example, gives {0,1,0},
     * so only the most recently written slot carries the "New" marker.
     */
    private static byte[] buildSlotFlags(int selectedSlot) {
        byte[] flags = new byte[3];
        for (int i = 0; i < flags.length; i++) {
            if (i == selectedSlot - 1) {
                flags[i] = 1;
            } else {
                flags[i] = 0;
            }
        }
        return flags;
    }

    /**
     * Reads the three slot records under keys "0" to "2" and rebuilds the summaries. A null result
     * is treated as an empty slot, and that slot's summary keeps its earlier text.
     */
    private void loadSaveSlots() {
        for (int i = 0; i < 3; i++) {
            saveData[i] = GfxUtil.accessRecord(true, null, i + "");
            if (saveData[i] == null) {
                continue;
            }
            // The chapter byte 52 and stage byte 0 form a text such as "2-5". Java bytes are
            // signed, so they print as signed numbers.
            saveSummaries[i][0] = "" + saveData[i][52] + "-" + saveData[i][0] + "";

            // Byte 53 holds the length of the save time text that starts at byte 54.
            byte[] text = new byte[saveData[i][53]];
            // Copies exactly the stored length of time text from byte 54, so the trailing zero
            // bytes are not included.
            System.arraycopy(saveData[i], 54, text, 0, text.length);
            saveSummaries[i][1] = new String(text);
        }

        // When the "new" record is missing, the markers keep their earlier values.
        byte[] newSlots = GfxUtil.accessRecord(true, null, "new");
        if (newSlots != null) {
            for (int i = 0; i < 3; i++) {
                saveSummaries[i][2] = newSlots[i] == 0 ? "" : Localizer.translate("New");
            }
        }
    }

    /**
     * Splits value into four bytes, lowest first. For example, 20000, which is 0x4E20, gives
     * {0x20, 0x4E, 0, 0}. The top byte's shift can sign-extend, but the byte cast keeps only the
     * low 8 bits.
     */
    private static byte[] intToBytes(int value) {
        int offset = 0;
        byte[] bytes = new byte[4];
        bytes[offset++] = (byte) (value & 0xFF);
        int tmp = (value & 0xFF00) >> 8;
        bytes[offset++] = (byte) tmp;
        tmp = (value & 0xFF0000) >> 16;
        bytes[offset++] = (byte) tmp;
        tmp = (value & 0xFF000000) >> 24;
        bytes[offset++] = (byte) tmp;
        return bytes;
    }

    /**
     * Moves pulseColor up by 5 to 255 and back down to 0, then repeats, 51 steps each way. 255 is
     * a multiple of 5, so both ends are reached exactly and the colour stays in the 0..255 range.
     */
    private void updatePulse() {
        if (pulseState == 0) {
            if (pulseColor < 255) {
                pulseColor += 5;
            } else {
                pulseState = 1;
            }
        } else if (pulseState == 1) {
            if (pulseColor > 0) {
                pulseColor -= 5;
            } else {
                pulseState = 0;
            }
        }
    }
}
