/*
 * Runs a game on a MIDP canvas and paints each of its screens. runGameLoop calls initGame, makes
 * the canvas current, then repeats tick, which runs LineGame.update, then repaint and
 * serviceRepaints, and sleeps out the rest of each frame until stopped is set. keyPressed turns
 * device keys into small action codes in the static keyAction and passes them to LineGame.onKey.
 * paint picks what to draw by LineGame.screen, reading state from LineGame, Screens, Menu,
 * Language and HiScore and stepping animations by LineGame.frameCounter. The static fonts must be
 * assigned before paint reaches a screen that uses them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    /**
     * Last action code from keyPressed: 0 left, 1 up, 2 right, 3 down, 4 fire, 8 and 9 for raw
     * codes -6 and -7; keyReleased sets it to -1. paint reads it to highlight the scroll arrows.
     */
    public static int keyAction;
    /**
     * Chooses the extra lines on screen 21 and the soft key labels and heading text on screen 23.
     */
    public static boolean aboutMode;
    /**
     * Checked by runGameLoop once per frame, so the loop ends only after the current frame and its
     * sleep are done.
     */
    public boolean stopped;
    public static Font2 fontSmall;
    public static Font2 fontLarge;
    public static Font2 fontMedium;
    public static Font2 fontSelected;
    public static Font2 fontDefault;
    public static Font2 fontDisabled;
    public static Font2 fontCredits;
    public static Font2 fontMenu;
    /**
     * Rate as passed to setFrameRate; a negative value makes runGameLoop skip tick while still
     * sleeping 10 ms per pass.
     */
    public int fps;
    /**
     * Frame length in milliseconds derived from fps; runGameLoop sleeps up to this long after each
     * tick.
     */
    public int frameMillis;

    public final void keyReleased(int keyCode) {
        // Any key release clears the action, whichever key it was.
        keyAction = -1;
    }

    static {
        // keyAction starts at 0, the same code as a left press, until a key is pressed or
        // released.
        keyAction = 0;
        aboutMode = false;
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public final void keyPressed(int keyCode) {
        // Raw codes go first, so a key that also has a game action gets its value overwritten by
        // the second switch below. Number keys 2, 4, 5, 6 and 8 give the same codes as up, left,
        // fire, right and down.
        switch (keyCode) {
            case -7:
                keyAction = 9;
                break;
            case -6:
                keyAction = 8;
                break;
            case KEY_NUM2:
                keyAction = 1;
                break;
            case KEY_NUM4:
                keyAction = 0;
                break;
            case KEY_NUM5:
                keyAction = 4;
                break;
            case KEY_NUM6:
                keyAction = 2;
                break;
            case KEY_NUM8:
                keyAction = 3;
                break;
        }
        // A key that matches neither switch leaves keyAction as it was, such as -1 after a
        // release, and that value is still passed to onKey.
        switch (getGameAction(keyCode)) {
            case UP:
                keyAction = 1;
                break;
            case LEFT:
                keyAction = 0;
                break;
            case RIGHT:
                keyAction = 2;
                break;
            case DOWN:
                keyAction = 3;
                break;
            case FIRE:
                keyAction = 4;
                break;
        }
        LineGame.onKey(keyAction);
    }

    public final void initGame() {
        // Full screen must be set before painting, since every screen draws to a fixed 240 by 320
        // area.
        setFullScreenMode(true);
        // 16000 gives frameMillis = 1000000 / 16000 = 62 ms per frame.
        setFrameRate(16000);
        LineGame.frameCounter = 0;
        // All tracks are loaded up front, before the first screen is shown.
        for (int i = 0; i < Sound.trackPaths.length; i++) {
            Sound.loadTrack(i);
        }
        LineGame.startScreen = 2;
        // The game opens on screen 21, the splash; startScreen is set first, before the screen
        // change.
        LineGame.setScreen(21);
    }

    /**
     * Draws a triangle whose rows widen upward from a one-pixel tip at y 317 to 11 pixels at y
     * 312, first as a shadow, then in the main color 2 pixels higher. While down (code 3) is held
     * the main color changes, so the arrow lights up on a press.
     */
    private static void drawBottomButton(Graphics g) {
        g.setColor(12594477);
        for (int i = 0; i < 6; i++) {
            g.drawLine(120 - i, 317 - i, 120 + i, 317 - i);
        }
        if (keyAction == 3) {
            g.setColor(16777215);
        } else {
            g.setColor(16770048);
        }
        for (int i = 0; i < 6; i++) {
            g.drawLine(120 - i, 315 - i, 120 + i, 315 - i);
        }
    }

    /**
     * Draws a triangle with its tip at y 302, widening downward to 11 pixels at y 307. Only the
     * two lowest shadow rows, at y 308 and 309, are drawn, so the shadow shows just below the
     * arrow's base. The color changes while up (code 1) is held.
     */
    private static void drawTopButton(Graphics g) {
        g.setColor(12594477);
        for (int i = 4; i < 6; i++) {
            g.drawLine(120 - i, 304 + i, 120 + i, 304 + i);
        }
        if (keyAction == 1) {
            g.setColor(16777215);
        } else {
            g.setColor(16770048);
        }
        for (int i = 0; i < 6; i++) {
            g.drawLine(120 - i, 302 + i, 120 + i, 302 + i);
        }
    }

    public final void paint(Graphics g) {
        // Each case draws a full frame for one screen; unlisted screen numbers draw nothing.
        switch (LineGame.screen) {
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, 1000, 1000);
                new Font2(0).drawText(g, "GAMESTATE_TEST", 10, 10, 20);
                return;
            case 2:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                g.drawImage(LineGame.backImage, 10, 4, 20);
                // Sprites are drawn only while play is running, not after a level or the game has
                // ended.
                if (!LineGame.levelEnd && !LineGame.gameEnd) {
                    Screens.drawSoftKey(g, Screens.KEY_RIGHT, Language.strings[54]);
                    // positions pack x in the high and y in the low 16 bits
                    g.setClip(((LineGame.positions[0] >> 16) & 65535) + 10, (LineGame.positions[0] & 65535) + 4, 24, 24);
                    // The clip shows one 24-pixel frame of the sprite sheet, which is shifted left
                    // by 72 plus 24 per frame. With frameCounter 6 the frame is 6 % 4 = 2, so the
                    // sheet starts at x + 10 - 72 - 48. While blinking the frame stays at 0.
                    g.drawImage(LineGame.sprites, ((LineGame.positions[0] >> 16) & 65535) - 72 + 10 - (LineGame.blinking ? 0 : LineGame.frameCounter % 4) * 24, (LineGame.positions[0] & 65535) + 4, 20);
                    g.setClip(0, 0, 240, 320);
                    // Drawing the spark only on even frames makes it flicker while blinking.
                    if (LineGame.blinking && (LineGame.frameCounter & 1) == 0) {
                        LineGame.drawSpark(g, ((LineGame.positions[0] >> 16) & 65535) + 12 + 10, (LineGame.positions[0] & 65535) + 12 + 4);
                    }
                    try {
                        // Enemies use the even slots from 2 up to, but not including, enemyCount *
                        // 2, so slot 0, the player, is skipped. Any exception stops the enemy
                        // drawing for this frame, and the remaining enemies are skipped.
                        for (int i = 2; i < LineGame.enemyCount * 2; i += 2) {
                            g.setClip(((LineGame.positions[i] >> 16) & 65535) + 10, (LineGame.positions[i] & 65535) + 4, 12, 12);
                            // Three 12-pixel frames cycle by frameCounter % 3. The enemy with slot
                            // index i / 2 uses the top sprite row when openAreaEnemyCount is at
                            // least i / 2, and otherwise the row 12 pixels lower.
                            g.drawImage(LineGame.sprites, ((LineGame.positions[i] >> 16) & 65535) + 10 - 12 * (LineGame.frameCounter % 3), (LineGame.positions[i] & 65535) - 12 * (LineGame.openAreaEnemyCount >= i / 2 ? 0 : 1) + 4, 20);
                        }
                    } catch (Exception e) {
                    }
                    g.setClip(0, 0, 240, 320);
                }
                // Drawn after the sprites, so it paints over them where they overlap.
                Screens.drawBackground(g);
                if (!LineGame.levelEnd && !LineGame.gameEnd) {
                    LineGame.drawClaimedArea(g);
                    // Under the top layer the cursor cycles three 14-pixel frames and sits 2
                    // pixels lower. On top it always shows frame 0 without the 2-pixel shift.
                    if (!LineGame.cursorOnTop) {
                        if (!LineGame.hideCursor) {
                            g.setClip(((LineGame.cursorPos[0] >> 16) & 65535) + 1 + 10 - 7, (LineGame.cursorPos[0] & 65535) - LineGame.cursorImage.getHeight() / 2 + 1 + 4 + 2, 14, 14);
                            g.drawImage(LineGame.cursorImage, ((LineGame.cursorPos[0] >> 16) & 65535) + 1 + 10 - 7 - (LineGame.frameCounter % 3) * 14, (LineGame.cursorPos[0] & 65535) - LineGame.cursorImage.getHeight() / 2 + 1 + 4 + 2, 20);
                        }
                    } else {
                        g.setClip(((LineGame.cursorPos[0] >> 16) & 65535) + 1 + 10 - 7, (LineGame.cursorPos[0] & 65535) - LineGame.cursorImage.getHeight() / 2 + 1 + 4, 14, 14);
                        g.drawImage(LineGame.cursorImage, ((LineGame.cursorPos[0] >> 16) & 65535) + 1 + 10 - 7, (LineGame.cursorPos[0] & 65535) - LineGame.cursorImage.getHeight() / 2 + 1 + 4, 20);
                    }
                    g.setClip(0, 0, 240, 320);
                    // The trail is drawn after the clip is reset, so it is not limited to the 14
                    // by 14 cursor box.
                    LineGame.drawTrail(g);
                }
                Screens.drawHud(g);
                if (LineGame.levelEnd && !LineGame.levelWon) {
                    // Lost level: frames 0 to 15 show the final board while curtains close, frames
                    // 16 to 45 open them, and from 46 on the level summary stays on screen.
                    if (LineGame.frameCounter < 16) {
                        LineGame.drawFinal(g, false);
                        LineGame.drawCurtainsClosing(g, 0, 15);
                    } else if (LineGame.frameCounter >= 16 && LineGame.frameCounter < 46) {
                        LineGame.drawCurtainsOpening(g, 16, 30);
                    } else if (LineGame.frameCounter >= 46) {
                        g.setClip(0, 0, 240, 320);
                        g.drawImage(LineGame.titleImage, 14, 8, 20);
                        Screens.drawBackground(g);
                        Screens.drawHud(g);
                        fontMenu.drawText(g, new StringBuffer().append(Language.strings[39]).append("  ").append(LineGame.selectedLevel + 1).toString(), 42, 29, 20);
                        for (int i = 0; i < 3; i++) {
                            // Icon 0 is always shown; icons 1 and 2 only when their count, at
                            // offsets 0 and 2 of the level's 6-entry block in counts, is above
                            // zero. Level 3, for example, reads counts[18] and counts[20].
                            if (i == 0 || ((i == 1 && LineGame.counts[LineGame.selectedLevel * 6] > 0) || (i == 2 && LineGame.counts[(LineGame.selectedLevel * 6) + 2] > 0))) {
                                // Icons sit 47 pixels apart from x 23: 24 by 24 for icon 0, 12 by
                                // 12 and 7 pixels lower for the others. Icon 0 shifts the sheet
                                // 120 pixels left, and icon 2 shifts it 12 up to pick the lower
                                // row.
                                g.setClip((i * 47) + 23, (i > 0 ? 7 : 0) + 52, i == 0 ? 24 : 12, i == 0 ? 24 : 12);
                                g.drawImage(LineGame.sprites, (23 + (i * 47)) - (i == 0 ? 120 : 0), (52 + (i > 0 ? 7 : 0)) - (i == 2 ? 12 : 0), 20);
                                g.setClip(0, 0, 240, 320);
                                if (i > 0) {
                                    // The count label sits 18 pixels right of the icon, so icon 1
                                    // at x 70 has its text at x 88.
                                    fontMedium.drawText(g, new StringBuffer().append("X ").append(LineGame.counts[(LineGame.selectedLevel * 6) + (i == 1 ? 0 : 2)]).toString(), (23 + (i * 47)) - (i == 0 ? 120 : 0) + 12 + 6, ((i > 0 ? 7 : 0) + 52) + 2, 20);
                                } else if (i == 0) {
                                    fontMedium.drawText(g, "X 1", 51, 61, 20);
                                }
                            }
                        }
                        g.setClip(0, 0, 240, 320);
                        fontMedium.drawText(g, Language.strings[17 + LineGame.selectedLevel], 17, 86, 205, 20);
                    }
                } else if (LineGame.levelEnd && LineGame.levelWon) {
                    // Won level: the summary shows for frames up to 30, then only the backdrop,
                    // background and HUD remain.
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(LineGame.titleImage, 14, 8, 20);
                    Screens.drawBackground(g);
                    Screens.drawHud(g);
                    if (LineGame.frameCounter <= 30) {
                        fontMenu.drawText(g, new StringBuffer().append(Language.strings[39]).append("  ").append(LineGame.selectedLevel + 1).toString(), 42, 29, 20);
                        for (int i = 0; i < 3; i++) {
                            if (i == 0 || ((i == 1 && LineGame.counts[LineGame.selectedLevel * 6] > 0) || (i == 2 && LineGame.counts[(LineGame.selectedLevel * 6) + 2] > 0))) {
                                g.setClip((i * 47) + 23, (i > 0 ? 7 : 0) + 52, i == 0 ? 24 : 12, i == 0 ? 24 : 12);
                                g.drawImage(LineGame.sprites, (23 + (i * 47)) - (i == 0 ? 120 : 0), (52 + (i > 0 ? 7 : 0)) - (i == 2 ? 12 : 0), 20);
                                g.setClip(0, 0, 240, 320);
                                if (i > 0) {
                                    fontMedium.drawText(g, new StringBuffer().append("X ").append(LineGame.counts[(LineGame.selectedLevel * 6) + (i == 1 ? 0 : 2)]).toString(), (23 + (i * 47)) - (i == 0 ? 120 : 0) + 12 + 6, ((i > 0 ? 7 : 0) + 52) + 2, 20);
                                } else {
                                    fontMedium.drawText(g, "X 1", 51, 61, 20);
                                }
                            }
                        }
                        g.setClip(0, 0, 240, 320);
                        fontMedium.drawText(g, Language.strings[17 + LineGame.selectedLevel], 17, 86, 205, 20);
                    }
                }
                if (LineGame.gameEnd) {
                    if (LineGame.frameCounter <= 15) {
                        // A new high score and a plain game over show different messages; in hard
                        // mode the plain one uses string 63 instead of string 1.
                        if (LineGame.newHighScore) {
                            fontMenu.drawText(g, Language.strings[62], 120, 78, 17);
                        } else {
                            fontMenu.drawText(g, LineGame.hardMode ? Language.strings[63] : Language.strings[1], 120, 78, 17);
                        }
                    }
                    // With a new high score, frames 16 to 40 redraw the backdrop over the earlier
                    // message.
                    if (LineGame.frameCounter > 15 && LineGame.frameCounter <= 40 && LineGame.newHighScore) {
                        g.drawImage(LineGame.lostImage, 14, 8, 20);
                        Screens.drawBackground(g);
                        Screens.drawHud(g);
                    }
                    if (LineGame.frameCounter > 15 && LineGame.frameCounter <= 30 && !LineGame.newHighScore) {
                        fontMenu.drawText(g, LineGame.hardMode ? Language.strings[63] : Language.strings[1], 120, 78, 17);
                        g.setClip(0, 0, 240, 320);
                        // Without a high score the message stays through frame 30 while the
                        // curtains close.
                        LineGame.drawCurtainsClosing(g, 15, 15);
                    }
                    if (LineGame.frameCounter > 30 && !LineGame.newHighScore) {
                        g.drawImage(LineGame.leftImage, 0, 0, 20);
                        // Anchor 24 is TOP|RIGHT, so the right image ends at the screen's right
                        // edge while the left image starts at x 0.
                        g.drawImage(LineGame.rightImage, 240, 0, 24);
                        return;
                    }
                }
                return;
            case 3:
                LineGame.drawTitle(g);
                return;
            case 4:
                if (LineGame.frameCounter <= 30) {
                    LineGame.drawTitle(g);
                    LineGame.drawCurtainsOpening(g, 1, 30);
                    return;
                }
                return;
            case 5:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                g.drawString(Language.strings[2], 120, 160, 17);
                return;
            case 6:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                g.drawImage(LineGame.titleImage, 14, 8, 20);
                Screens.drawBackground(g);
                Screens.drawHud(g);
                Screens.drawSoftKey(g, Screens.KEY_LEFT, Language.strings[4]);
                Screens.drawSoftKey(g, Screens.KEY_RIGHT, Language.strings[5]);
                fontMenu.drawText(g, Language.strings[61], 120, 15, 17);
                g.setClip(0, 0, 240, 320);
                // Ten level rows: unlocked levels show their names, the first locked one shows "?"
                // and can still be highlighted, and later ones use the disabled font.
                for (int i = 0; i < 10; i++) {
                    if (i < LineGame.unlockedCount) {
                        if (i == LineGame.selectedIdx) {
                            drawListItem(g, fontSelected, i, Language.strings[27 + i]);
                        } else {
                            drawListItem(g, fontDefault, i, Language.strings[27 + i]);
                        }
                    } else if (i == LineGame.unlockedCount) {
                        if (i == LineGame.selectedIdx) {
                            drawListItem(g, fontSelected, i, "?");
                        } else {
                            drawListItem(g, fontDefault, i, "?");
                        }
                    } else {
                        drawListItem(g, fontDisabled, i, "?");
                    }
                }
                return;
            case 9:
                // Sub-state 0 shows only the backdrop, 1 the final board, and any other value
                // draws nothing.
                if (LineGame.subState == 0) {
                    g.drawImage(LineGame.titleImage, 14, 8, 20);
                    Screens.drawBackground(g);
                    Screens.drawHud(g);
                    return;
                } else if (LineGame.subState == 1) {
                    LineGame.drawFinal(g, true);
                    return;
                } else {
                    return;
                }
            case 10:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // For the first 20 frames three intro images are stacked, then one image is
                // centered with anchor 3, HCENTER|VCENTER.
                if (LineGame.frameCounter < 20) {
                    g.drawImage(LineGame.intro3Image, 120, 10, 17);
                    g.drawImage(LineGame.intro2Image, 120, 110, 17);
                    g.drawImage(LineGame.intro1Image, 120, 174, 17);
                    return;
                }
                g.drawImage(LineGame.intro0Image, 120, 160, 3);
                return;
            case 11:
            case 12:
                // A clip 960 pixels tall lets long text be drawn past the screen's bottom before
                // the masks below cover it.
                g.setClip(0, 0, 240, 960);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(12362);
                g.fillRect(0, 81, 240, 217);
                if (LineGame.screen == 12) {
                    // Each scroll step moves the text up one 12-pixel line; at scrollPos 3 the
                    // text starts at y 82 - 36 = 46. Screen 12 adds the version after its heading.
                    fontMedium.drawText(g, new StringBuffer().append(Language.strings[13]).append(" ").append(lineMidlet.appVersion).toString(), 5, 82 - (LineGame.scrollPos * 12), 235, 20);
                } else {
                    fontMedium.drawText(g, Language.strings[14], 5, 82 - (LineGame.scrollPos * 12), 235, 20);
                }
                g.setClip(0, 0, 240, 320);
                g.setColor(3757154);
                g.drawLine(0, 80, 240, 80);
                g.drawLine(0, 298, 240, 298);
                g.setColor(0);
                // The black bands above y 80 and below y 298 cover text scrolled outside the
                // viewing area, so they must be drawn after the text.
                g.fillRect(0, 0, 240, 80);
                g.fillRect(0, 299, 240, 320);
                g.setClip(0, 0, 240, 79);
                g.drawImage(LineGame.logoImage, 120, 3, 17);
                g.setClip(0, 0, 240, 320);
                Screens.drawSoftKey(g, Screens.KEY_RIGHT, Language.strings[5]);
                // The up arrow shows only when the text can scroll back, and the down arrow only
                // before scrollPos reaches scrollRange.
                if (LineGame.scrollPos > 0) {
                    drawTopButton(g);
                }
                if (LineGame.scrollPos < LineGame.scrollRange) {
                    drawBottomButton(g);
                    return;
                }
                return;
            case 13:
                g.drawImage(LineGame.titleImage, 14, 8, 20);
                Screens.drawBackground(g);
                Screens.drawHud(g);
                g.setColor(16777215);
                fontMedium.drawText(g, Language.strings[10], 120, 58, 17);
                fontMedium.drawText(g, Language.strings[11], 120, 83, 216, 17);
                return;
            case 14:
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(LineGame.logoImage, 120, 3, 17);
                g.setColor(12362);
                g.fillRect(0, 68, 240, 120);
                fontMedium.drawText(g, Language.strings[0], 120, 73, 17);
                g.setColor(16777215);
                g.drawLine(0, 68, 240, 68);
                g.drawLine(0, 188, 240, 188);
                // Five score rows, 17 pixels apart from y 90, numbered 1 to 5.
                for (int i = 0; i < 5; i++) {
                    fontMedium.drawText(g, new StringBuffer().append(i + 1).toString(), 43, 90 + (i * 17), 20);
                    fontMedium.drawText(g, new StringBuffer().append(HiScore.scores[i]).toString(), 85, 90 + (i * 17), 20);
                }
                // The last line shows the entry at HiScore.lastIndex, so that index must be a
                // valid position in scores.
                fontMedium.drawText(g, new StringBuffer().append(Language.strings[12]).append(" ").append(HiScore.scores[HiScore.lastIndex]).toString(), 120, 175, 17);
                Screens.drawSoftKey(g, Screens.KEY_RIGHT, Language.strings[5]);
                Screens.drawSoftKey(g, Screens.KEY_LEFT, Language.strings[48]);
                return;
            case 16:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16770048);
                // The bar grows by 12 pixels per frame from frame 1. Frame 11 gives 10 * 240 / 20
                // = 120, frame 17 gives 192, and from frame 18 it jumps to the full 240.
                g.fillRect(0, 160, LineGame.frameCounter > 17 ? 240 : ((LineGame.frameCounter - 1) * 240) / 20, 2);
                // The 14-pixel clip shows only the cursor's first frame, centered on the bar's
                // leading end.
                g.setClip((LineGame.frameCounter > 17 ? 240 : ((LineGame.frameCounter - 1) * 240) / 20) - 7, 153, 14, 14);
                g.drawImage(LineGame.cursorImage, (LineGame.frameCounter > 17 ? 240 : ((LineGame.frameCounter - 1) * 240) / 20) - 7, 153, 20);
                g.setClip(0, 0, 240, 320);
                return;
            case 17:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                Screens.drawSoftKey(g, Screens.KEY_RIGHT, Language.strings[5]);
                Screens.drawSoftKey(g, Screens.KEY_LEFT, Language.strings[4]);
                g.drawImage(LineGame.logoImage, 120, 3, 17);
                // Four option boxes 18 pixels apart from y 80; Menu.selected counts from 1, so the
                // highlight sits at 80 + (selected - 1) * 18.
                for (int i = 0; i < 4; i++) {
                    g.setColor(14418);
                    g.fillRect(79, 80 + (i * 18), 83, 15);
                    g.setColor(18535);
                    g.drawRect(79, 80 + (i * 18), 83, 15);
                }
                g.setColor(34502);
                g.fillRect(79, 80 + ((Menu.selected - 1) * 18), 83, 15);
                g.setColor(10278127);
                g.drawRect(79, 80 + ((Menu.selected - 1) * 18), 83, 15);
                g.setColor(16770048);
                g.drawRect(78, (80 + ((Menu.selected - 1) * 18)) - 1, 84, 16);
                g.drawRect(77, (80 + ((Menu.selected - 1) * 18)) - 2, 84, 16);
                // Two bars run from the screen edges to the highlighted box, 8 pixels below its
                // top.
                g.fillRect(0, (79 + ((Menu.selected - 1) * 18)) + 7 + 1, 78, 2);
                g.fillRect(161, (79 + ((Menu.selected - 1) * 18)) + 7 + 1, 78, 2);
                fontMedium.drawText(g, Language.strings[55], 120, 83, 17);
                // String 15 is shown when sound is on and string 16 when it is off.
                fontMedium.drawText(g, new StringBuffer().append(Language.strings[42]).append(" ").append(Language.strings[15 + (LineGame.soundOn ? 0 : 1)]).toString(), 120, 101, 17);
                fontMedium.drawText(g, Language.strings[44], 120, 119, 17);
                fontMedium.drawText(g, Language.strings[64], 120, 137, 17);
                return;
            case 18:
            case 19:
                Screens.drawDialog(g);
                return;
            case 20:
                Screens.drawDialog(g);
                return;
            case 21:
                g.setColor(16777215);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(LineGame.splashImage, 120, 160, 3);
                if (aboutMode) {
                    g.setColor(0);
                    fontCredits.drawText(g, "(c)2006 Acme Games", 120, 10, 17);
                    fontCredits.drawText(g, "www.acmegames.example", 120, 305, 17);
                    return;
                }
                return;
            case 22:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                // The left soft key label follows the highlighted language, so softKeyNames needs
                // an entry for each of the six rows.
                Screens.drawSoftKey(g, Screens.KEY_LEFT, Language.softKeyNames[Menu.selected - 1]);
                for (int i = 0; i < 6; i++) {
                    g.setColor(14418);
                    g.fillRect(79, 80 + (i * 18), 83, 15);
                    g.setColor(18535);
                    g.drawRect(79, 80 + (i * 18), 83, 15);
                }
                g.setColor(34502);
                g.fillRect(79, 80 + ((Menu.selected - 1) * 18), 83, 15);
                g.setColor(10278127);
                g.drawRect(79, 80 + ((Menu.selected - 1) * 18), 83, 15);
                g.setColor(16770048);
                g.drawRect(78, (80 + ((Menu.selected - 1) * 18)) - 1, 84, 16);
                g.drawRect(77, (80 + ((Menu.selected - 1) * 18)) - 2, 84, 16);
                g.fillRect(0, (79 + ((Menu.selected - 1) * 18)) + 7 + 1, 78, 2);
                g.fillRect(161, (79 + ((Menu.selected - 1) * 18)) + 7 + 1, 78, 2);
                for (int i = 0; i < 6; i++) {
                    fontMedium.drawText(g, Language.languageNames[i], 120, 80 + (18 * i) + 2 + 2, 17);
                }
                return;
            case 23:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // The about flag swaps both soft key labels and hides the two heading texts.
                if (!aboutMode) {
                    Screens.drawSoftKey(g, Screens.KEY_LEFT, Language.strings[50]);
                    Screens.drawSoftKey(g, Screens.KEY_RIGHT, Language.strings[51]);
                    fontLarge.drawText(g, Language.strings[49], 120, 5, 17);
                    fontLarge.drawText(g, Language.strings[59], 120, 15, 220, 17);
                } else {
                    Screens.drawSoftKey(g, Screens.KEY_LEFT, Language.strings[46]);
                    Screens.drawSoftKey(g, Screens.KEY_RIGHT, Language.strings[60].toLowerCase());
                }
                g.drawImage(LineGame.aboutImage, 120, 172, 3);
                return;
            default:
                return;
        }
    }

    public final void tick(long frameStartTimeMillis) {
        // frameStartTimeMillis is not used; each tick updates game state, then paints at once, so
        // paint always sees the state just updated.
        LineGame.update();
        repaint();
        serviceRepaints();
    }

    public final void hideNotify() {
        // Leaving the screen during active play switches to screen 17, the four-item menu, with
        // its first item selected.
        if (LineGame.screen == 2 && !LineGame.levelEnd && !LineGame.gameEnd) {
            System.out.println("we are playing the game");
            LineGame.screen = 17;
            Menu.selected = 1;
        }
        // Sound is stopped whenever the canvas is hidden, whatever screen is showing.
        Sound.stopSound(-1);
    }

    public final void showNotify() {
        repaint();
    }

    public static final void drawListItem(Graphics g, Font2 font, int i, String name) {
        // Rows are 12 pixels apart from y 34: the number, a dot placed 10 pixels lower, and the
        // name from x 63.
        font.drawText(g, new StringBuffer().append(i + 1).toString(), 38, 34 + (i * 12), 24);
        font.drawText(g, ".", 41, 44 + (i * 12), 48);
        font.drawText(g, name, 63, 34 + (i * 12), 20);
    }

    public final void setFrameRate(int fps) {
        this.fps = fps;
        // fps is in thousandths of a frame per second: 16000 gives 1000000 / 16000 = 62 ms. Zero
        // gives no delay, and a negative value gives 10 ms.
        this.frameMillis = fps < 0 ? 10 : fps == 0 ? 0 : 1000000 / fps;
    }

    public static final Image loadImage(String fileName) {
        String resName = fileName;
        // A name without a leading slash is looked up under /res/, so "logo.png" becomes
        // "/res/logo.png".
        if (resName.charAt(0) != '/') {
            resName = new StringBuffer().append("/res/").append(resName).toString();
        }
        try {
            return Image.createImage(resName);
        } catch (Exception e) {
            // Any load failure returns null instead of throwing, so callers must cope with a null
            // image.
            return null;
        }
    }

    public static final void sleepMillis(int millis) {
        try {
            // An interrupt just ends the sleep early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public final void runGameLoop(Display display, int width, int height) {
        initGame();
        display.setCurrent(this);
        long frameStartTime = System.currentTimeMillis();
        while (!this.stopped) {
            // A negative fps skips tick, so the loop only sleeps without updating or painting.
            if (this.fps >= 0) {
                tick(frameStartTime);
            }
            long now = System.currentTimeMillis();
            // Delay is the frame length minus the time already spent, clamped to between 0 and
            // frameMillis. With 62 ms frames and a 20 ms tick, it is 42.
            int delay = this.frameMillis - (int) (now - frameStartTime);
            if (delay < 0) {
                delay = 0;
            } else if (delay > this.frameMillis) {
                delay = this.frameMillis;
            }
            // The next frame is timed from when this sleep ends, not from when the tick finished.
            frameStartTime = now + delay;
            // Sleeps are split into pieces of at most 50 ms, so a 62 ms delay becomes 50 then 12.
            while (delay > 50) {
                sleepMillis(50);
                delay -= 50;
            }
            sleepMillis(delay);
        }
    }
}
