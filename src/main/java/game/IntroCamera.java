/*
 * Drives a cinematic camera whose pose, held in super.transform, is rebuilt around a followed
 * Position or along scripted paths. dispatch runs the shot chosen by mode, then stores in frame
 * the track sequence position under the camera. captureBase must run before mode 5 so the title
 * shot has a base point and a countdown. runIntro passes its pose between phases through path.
 * update picks segment from the target's position, and isFinished tests against that segment.
 */
package game;

public final class IntroCamera extends Camera2 {
    public Position target;
    public int frame;
    public int mode;
    public int done;
    private int segment;
    public int pullDistance;
    public int baseX;
    public int baseY;
    public int baseZ;
    public int timer;
    private int second;
    public int phase;
    public int phaseTimer = 4600;
    private Matrix4 path = new Matrix4();
    public int tiltAngle;

    public IntroCamera(AnimatedModel model, int near, int far, int fieldOfView, int w) {
        super(near, far, fieldOfView, w);
        super.transform = new Matrix4();
    }

    public final void dispatch(long millis) {
        switch(mode) {
            case 0:
                orbitStart();
                break;

            case 1:
                panStart();
                break;

            case 2:
                dollyIn(millis);
                break;

            case 3:
                orbitShot();
                break;

            case 4:
                panShot();
                break;

            case 5:
                playTitle(millis);
                break;

            case 6:
                runIntro(millis);
                break;

            case 7:
                tiltUp(millis);
                break;

            case 8:
                lookDown();
                break;

            case 9:
                lookUp();
                break;

            default:
                break;
        }
        // Elements 3 and 11 are the camera's x and z translation, so frame follows the camera, not
        // the target.
        frame = Hud.track.cellAt(Hud.track.cellIndex(super.transform.getElement(3), super.transform.getElement(11)));
    }

    /**
     * Pitch starts at 70 and rises with twice Hud.toAngle of the clamped height above ground,
     * floored at 0. For example, j = 360 adds (360*4096>>10)/360 = 4, giving 74. Pull-back is 1700
     * plus a tenth of target.distance, so a distance of 5000 gives -2200.
     */
    private void orbitStart() {
        if(done == 1) {
            return;
        }
        int j;
        if((j = Hud.toAngle(Hud.clamp(target.y - target.groundY, 5000L)) * 2) < 0) {
            j = 0;
        }
        int k = 70;
        super.transform.setIdentity();
        super.transform.translate(target.x, target.y, target.z);
        super.transform.rotate(0, 4096, 0, target.heading * 4096 / Hud.FULL_TURN);
        super.transform.rotate(4096, 0, 0, k + (j * 4096 >> 10) / 360);
        super.transform.translate(0, 700, -1700 - target.distance / 10);
    }

    /**
     * Rides on the target's own transform, raised 200 and rolled by target.roll times 100. lookUp
     * instead raises it 400, sets it back 300 and pitches by 100, and both scale by 2396.
     */
    private void lookDown() {
        if(done == 1) {
            return;
        }
        super.transform.copyFrom(target.transform);
        super.transform.translate(0, 200, 0);
        super.transform.rotate(0, 0, 4096, (int)(target.roll * 100F));
        super.transform.scale(2396, 2396, 2396);
    }

    private void lookUp() {
        if(done == 1) {
            return;
        } else {
            super.transform.copyFrom(target.transform);
            super.transform.translate(0, 400, -300);
            super.transform.rotate(4096, 0, 0, 100);
            super.transform.scale(2396, 2396, 2396);
            return;
        }
    }

    /**
     * segment becomes the sequence position after the target's, passed through Hud.clamp with the
     * cell count. Its cell number maps to the grid: with 10 columns, cell 23 gives x = 3*CELL and
     * z = 2*CELL. The camera sits 3000 above the track height there, with no rotation.
     */
    public final void update() {
        int i = Hud.track.cellIndex(target.x, target.z);
        segment = Hud.track.cellAt(i);
        segment++;
        segment = Hud.clamp(segment, Hud.track.cells.length);
        int j = Hud.track.cells[segment];
        int k = j % Hud.track.columns * Track.CELL;
        int l = j / Hud.track.columns * Track.CELL;
        super.transform.setIdentity();
        super.transform.translate(k, Hud.track.heightAt(k, l) + 3000, l);
    }

    private void panStart() {
        super.transform.lookAt(super.transform.getElement(3), super.transform.getElement(7), super.transform.getElement(11), target.x, target.y, target.z, 0, 4096, 0);
    }

    /**
     * True once the target's sequence position equals the one after segment, so it relies on
     * update having set segment.
     */
    public final boolean isFinished() {
        int i = Hud.track.cellIndex(target.x, target.z);
        int j = Hud.track.cellAt(i);
        int k = Hud.clamp(segment + 1, Hud.track.cells.length);
        if(j == k) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * pullDistance serves as the yaw angle and grows by half the elapsed milliseconds per call, so
     * the camera circles the target 2500 back and 200 up.
     */
    private void dollyIn(long millis) {
        pullDistance += (int)(millis / 2L);
        super.transform.setIdentity();
        super.transform.translate(target.x, target.y, target.z);
        super.transform.rotate(0, 4096, 0, pullDistance);
        super.transform.rotate(4096, 0, 0, 200);
        super.transform.translate(0, 200, -2500);
    }

    private void orbitShot() {
        super.transform.setIdentity();
        super.transform.translate(target.x, target.y, target.z);
        super.transform.rotate(0, 4096, 0, target.sideHeading * 4096 / Hud.FULL_TURN);
        super.transform.translate(-500, 200, -200);
        super.transform.rotate(0, 0, 4096, 300);
    }

    private void panShot() {
        super.transform.setIdentity();
        super.transform.translate(target.x, target.y, target.z);
        super.transform.rotate(4096, 0, 0, 1024);
        super.transform.translate(0, 0, -5000);
    }

    /**
     * Records the orbitStart position as the fixed base for mode 5 and starts a 4000 ms countdown
     * with second at 4.
     */
    public final void captureBase() {
        orbitStart();
        baseX = super.transform.getElement(3);
        baseY = super.transform.getElement(7);
        baseZ = super.transform.getElement(11);
        timer = 4000;
        second = 4;
    }

    /**
     * j runs from 0 to 1024 as timer falls from 4000 to 0, so a timer of 2000 gives 512. The eye's
     * height above the base is Hud.lerp(10000, 0, j) and it looks 700 above the target. The roll
     * (1024 - j) * 3 goes from 3072 to 0.
     */
    private void playTitle(long millis) {
        int i = 4000;
        // each whole second the countdown reaches sounds once
        if(second >= 0 && timer <= second * 1000) {
            // Because second starts at 4, this plays soundIds[4] down to soundIds[0], five sounds
            // in all, the first one on the first call.
            int i1 = second--;
            Hud.playSound(GameMIDlet.soundIds[i1]);
        }
        timer -= millis;
        if(timer < 0) {
            timer = 0;
        }
        int j = timer * 1024 / i;
        j = 1024 - j;
        int k = baseX;
        int l = baseY + Hud.lerp(10000, 0, j);
        int i2 = baseZ;
        super.transform.setIdentity();
        super.transform.lookAt(k, l, i2, target.x, target.y + 700, target.z, 0, 4096, 0);
        super.transform.rotate(0, 0, 4096, (1024 - j) * 3);
    }

    /**
     * Phases last 4600, 7000, 9000 and 2000 ms. Each switch sets the next length minus
     * Hud.overshoot of the negative remainder. Phase 2 never touches the transform, so the last
     * phase 1 pose holds, and phase 4 does nothing.
     */
    private void runIntro(long millis) {
        phaseTimer -= millis;
        switch(phase) {
            case 0:
                int i = 1024 - (phaseTimer * 1024) / 4600;
                super.transform.setIdentity();
                super.transform.lookAt(500, 6000 - Hud.lerp(0, 5400, i), 31900, 500, 600, 29900 - Hud.lerp(5000, 0, i), 0, 4096, 0);
                if(phaseTimer < 0) {
                    phase = 1;
                    phaseTimer = 7000 - Hud.overshoot(phaseTimer);
                    path.copyFrom(super.transform);
                }
                break;

            case 1:
                int k = 1024 - (phaseTimer * 1024) / 7000;
                super.transform.setIdentity();
                super.transform.copyFrom(path);
                // Translating forward, rotating and translating back swings the camera about a
                // point 2000 along its local z rather than about itself.
                super.transform.translate(0, 0, 2000);
                super.transform.rotate(0, 4096, 0, Hud.lerp(50, 2048, k));
                super.transform.translate(0, 0, -2000);
                if(phaseTimer < 0) {
                    phase = 2;
                    phaseTimer = 9000 - Hud.overshoot(phaseTimer);
                    path.copyFrom(super.transform);
                }
                break;

            case 2:
                if(phaseTimer < 0) {
                    phase = 3;
                    phaseTimer = 2000 - Hud.overshoot(phaseTimer);
                }
                break;

            case 3:
                int i1 = 1024 - (phaseTimer * 1024) / 2000;
                super.transform.setIdentity();
                super.transform.copyFrom(path);
                super.transform.translate(0, Hud.lerp(0, 3500, i1), 0);
                if(phaseTimer < 0) {
                    phase = 4;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Orbits the fixed point (997, 500, 30004) at 1900 back, with pitch 100 and yaw growing by a
     * third of the elapsed milliseconds. phaseTimer keeps counting down here as well.
     */
    private void tiltUp(long millis) {
        phaseTimer -= millis;
        tiltAngle += (int)(millis / 3L);
        super.transform.setIdentity();
        super.transform.translate(997, 500, 30004);
        super.transform.rotate(0, 4096, 0, tiltAngle);
        super.transform.rotate(4096, 0, 0, 100);
        super.transform.translate(0, 0, -1900);
    }
}
