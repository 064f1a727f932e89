/**
 * Keeps a camera position tracking a sprite; each updatePosition call is one step. cameraX moves
 * toward the sprite according to its facing; mode 1 instead scrolls right 3 pixels per call.
 * Unless locked, cameraY then follows by mode: mode 0 uses followOffsetY, modes 1 and 4 use fixed
 * 80/130 thresholds, mode 2 runs a timed intro that shifts hero.scrollOffset, and mode 3 scrolls
 * down. Last, both axes are clamped to the map size given by hero's tile columns and rows, so
 * callers see an in-bounds camera.
 */
public final class PlayerMotion {
	private int timer = 0;
	int cameraX;
	int cameraY;
	int width;
	int height;
	boolean enabled;
	int mode;
	boolean introFinished;
	boolean scrollingUp;
	int followOffsetY;
	boolean locked;
	int verticalStep;
	int minX;
	int maxX;
	int minY;
	int maxY;
	int leftBound;
	int panOffset;
	int followMarginX;
	// set by the GameCanvas key handling (down held / down released)
	int holdTime;
	boolean released;
	public int[] history;

	byte[] bounceOffsets;
	
	private int introTimer;

	public PlayerMotion() {
		verticalStep = 6;
		locked = false;
		introFinished = false;

		followMarginX = 103;
		history = new int[40];
		// The twelve offsets sum to zero.
		bounceOffsets = new byte[]{-1, 1, -2, 2, -3, 3, 3, -3, 2, -2, 1, -1};
		
	}

	public final void updatePosition(PlayerSprite sprite, int step, int gravity, Hero hero) {
		// horizontal follow of the sprite, depending on its facing direction
		if (this.mode == 1 || this.mode == 4) {
			if (this.mode == 1) {
				this.cameraX += 3;
			} else if (this.mode == 4) {
				// Same horizontal rule as the branch for other modes below.
				if (sprite.attributes[2] == 1) {
					if (sprite.attributes[8] + sprite.attributes[10] > this.cameraX + this.followMarginX) {
						this.cameraX += 12;
					}

					if (sprite.attributes[8] + sprite.attributes[10] <= this.cameraX + this.followMarginX) {
						this.cameraX = sprite.attributes[8] + sprite.attributes[10] - this.followMarginX;
					}
				}

				if (sprite.attributes[2] == 0) {
					if (sprite.attributes[8] < this.cameraX + this.width - this.followMarginX) {
						this.cameraX -= 12;
					}

					if (sprite.attributes[8] >= this.cameraX + this.width - this.followMarginX) {
						this.cameraX = sprite.attributes[8] - this.width + this.followMarginX;
					}
				}
			}
		} else {
			// Facing 1: the sprite's right edge (attributes[8] + attributes[10]) is kept
			// followMarginX from the camera's left edge. The camera steps 12 pixels per call, and
			// snaps when the edge falls inside the margin. Example: camera 0, right edge 116: 116
			// > 103 so camera goes to 12; next call 116 <= 127, so camera becomes 13.
			if (sprite.attributes[2] == 1) {
				if (sprite.attributes[8] + sprite.attributes[10] > this.cameraX + this.followMarginX) {
					this.cameraX += 12;
				}

				if (sprite.attributes[8] + sprite.attributes[10] <= this.cameraX + this.followMarginX) {
					this.cameraX = sprite.attributes[8] + sprite.attributes[10] - this.followMarginX;
				}
			}

			// Facing 0 mirrors this: the sprite's left x is kept followMarginX from the camera's
			// right edge.
			if (sprite.attributes[2] == 0) {
				if (sprite.attributes[8] < this.cameraX + this.width - this.followMarginX) {
					this.cameraX -= 12;
				}

				if (sprite.attributes[8] >= this.cameraX + this.width - this.followMarginX) {
					this.cameraX = sprite.attributes[8] - this.width + this.followMarginX;
				}
			}
		}

		// vertical follow, skipped while the camera is locked
		if (!this.locked) {
			if (this.mode == 0) {
				// Sprite state 22 moves the follow line to 125 and starts scrolling up.
				if (sprite.attributes[1] == 22) {
					this.followOffsetY = 125;
					this.scrollingUp = true;
				}

				// Sprite above the follow line: the camera rises by gravity per call while
				// scrollingUp, and snaps once it passes the line.
				if (sprite.attributes[9] < this.cameraY + this.followOffsetY) {
					if (this.scrollingUp) {
						this.cameraY -= gravity;
					}

					if (sprite.attributes[9] >= this.cameraY + this.followOffsetY) {
						this.cameraY = sprite.attributes[9] - this.followOffsetY;
						this.scrollingUp = false;
						this.verticalStep = 6;
					}

					// Hard top limit: the sprite stays at least 10 + attributes[11] below the camera's
					// top edge.
					if (sprite.attributes[9] < this.cameraY + 10 + sprite.attributes[11]) {
						this.cameraY = sprite.attributes[9] - 10 - sprite.attributes[11];
						this.scrollingUp = false;
						this.verticalStep = 6;
					}
				}

				// In sprite state 5 the sprite sits at most 160 below the top.
				if (sprite.attributes[1] == 5 && sprite.attributes[9] >= this.cameraY + 160) {
					this.cameraY = sprite.attributes[9] - 160;
				}

				// Falling: the camera drops by gravity but not past the follow line, and the
				// sprite stays under 195 below the top.
				if (sprite.attributes[9] >= this.cameraY + this.followOffsetY) {
					this.scrollingUp = false;

					this.cameraY += gravity;
					if (sprite.attributes[9] < this.cameraY + this.followOffsetY) {
						this.cameraY = sprite.attributes[9] - this.followOffsetY;
					}

					if (sprite.attributes[9] >= this.cameraY + 195) {
						this.cameraY = sprite.attributes[9] - 195;
					}
				}
			} else {
				if (this.mode != 1 && this.mode != 4) {
					if (this.mode == 2) {
						if (this.introFinished) {
							if (hero.scrollOffset < -30) {
								--this.cameraY;
							}

							if (this.cameraY > 0) {
								--hero.scrollOffset;
							}
						} else {
							// Intro: for the first 17 calls scrollOffset rises, with the camera
							// moving down while scrollOffset < -30; at call 28 the intro ends.
							++this.introTimer;
							if (this.introTimer <= 17) {
								if (hero.scrollOffset < -30) {
									++this.cameraY;
								}

								++hero.scrollOffset;
							}

							if (this.introTimer >= 28) {
								this.introTimer = 0;
								this.introFinished = true;
							}
						}
					} else if (this.mode == 3 && this.introFinished) {
						++this.cameraY;
					}
				} else {
					// Modes 1 and 4 follow vertically as mode 0, with 80 as the upper line and 130
					// as the lower line.
					if (sprite.attributes[9] < this.cameraY + 80) {
						if (this.scrollingUp) {
							this.cameraY -= gravity;
						}

						if (sprite.attributes[9] >= this.cameraY + 80) {
							this.cameraY = sprite.attributes[9] - 80;
							this.scrollingUp = false;
							this.verticalStep = 6;
						}

						if (sprite.attributes[9] < this.cameraY + 10 + sprite.attributes[11]) {
							this.cameraY = sprite.attributes[9] - 10 - sprite.attributes[11];
							this.scrollingUp = false;
							this.verticalStep = 6;
						}
					}

					if (sprite.attributes[9] >= this.cameraY + 130) {
						this.scrollingUp = false;

						this.cameraY += gravity;
						if (sprite.attributes[9] < this.cameraY + 130) {
							this.cameraY = sprite.attributes[9] - 130;
						}

						if (sprite.attributes[9] >= this.cameraY + 195) {
							this.cameraY = sprite.attributes[9] - 195;
						}
					}
				}
			}
		}

		if (this.mode == 4) {
			// Limits the camera to the map's last 242 pixels, e.g. 50 columns: 800 - 242 = 558.
			this.leftBound = (hero.columns << 4) - 242;
		}

		// keep the camera inside the map (tiles are 16 pixels)
		this.maxX = (hero.columns << 4) - this.width - this.panOffset;
		this.minX = 0 + this.leftBound;
		this.minY = 0;
		this.maxY = (hero.rows << 4) - this.height;
		if (this.cameraX <= this.minX) {
			// Reaching minX pushes the camera to minX + 2.
			this.cameraX = this.minX + 2;
		}

		if (this.cameraX > this.maxX) {
			this.cameraX = this.maxX;
		}

		if (this.cameraY <= 0) {
			this.cameraY = 0;
		}

		if (this.cameraY > this.maxY) {
			this.cameraY = this.maxY;
		}
	}

	
}
