package main;

import javax.microedition.lcdui.Canvas;
import unnamed.MapConstants;
import unnamed.MathFixed;
import unnamed.Mover;
import unnamed.Randomizer;
import unnamed.World;

public final class GameCanvas extends Canvas implements MapConstants, Screen, Runnable {
   public static Mover activeMover;
   public static int tickCount;
   public static short timer;
   public static byte chestState;
   public static byte currentNpc;
   public static byte stageIndex;
   public static short viewX;
   public static short viewY;
   public static short levelCount;
   public static short currentBallWidth;
   public static byte currentLevel;
   public static byte gravityDir;
   private Mover selectedMover;
   public static int[][] unitStats;
   static byte attackInterval;
   static byte aimDelay;
   static byte burstCount;
   static byte idleAimInterval;
   static byte castRepeatCount;
   static byte castAimInterval;
   private static final int VERTICAL_COS_MIN;
   private static final int VERTICAL_COS_MAX;
   private static final int LEFT_DIAG_COS_MIN;
   private static final int RIGHT_DIAG_COS_MAX;
   private static final int HORIZONTAL_SIN_MAX;
   private static final int HORIZONTAL_SIN_MIN;
   static short autoAimRange;
   private static byte[] shootActions;
   private static final int CAST_VERTICAL_COS_MIN;
   private static final int CAST_VERTICAL_COS_MAX;
   private static final int CAST_HORIZONTAL_SIN_MIN;

   private void updateGunner(Mover mover, int dx, int dy) {
      byte shotDelay = fireDelay(mover);
      switch(mover.action) {
      case 0:
      case 4:
      case 8:
      case 12:
         switch(mover.action) {
         case 0:
            mover.direction = 3;
            break;
         case 4:
            mover.direction = 2;
            break;
         case 8:
            mover.direction = 1;
            break;
         case 12:
            mover.direction = 0;
            break;
         default:
            break;
         }

         mover.velocityX = 0;
         mover.velocityY = 0;
         mover.updateAnimation();
         if(mover.target != null) {
            mover.counters[9] = shotDelay;
            faceTarget(500, mover, shootActions);
         }

         if(dx == 1) {
            mover.setAction(14, 0);
            mover.direction = 0;
         }

         if(dx == -1) {
            mover.setAction(10, 0);
            mover.direction = 1;
         }

         if(dy == 1) {
            mover.setAction(2, 0);
            mover.direction = 3;
         }

         if(dy == -1) {
            mover.setAction(6, 0);
            mover.direction = 2;
         }
         break;
      case 2:
         mover.updateAnimation();
         if(dy == 0 && dx == 0) {
            mover.setAction(0, 0);
            mover.direction = 3;
         }

         if(dy == 0 && dx != 0) {
            if(dx == 1) {
               mover.setAction(14, 0);
               mover.direction = 0;
            } else {
               mover.setAction(10, 0);
               mover.direction = 1;
            }
         }

         if(dy == -1) {
            mover.setAction(6, 0);
            mover.direction = 2;
            return;
         }
         break;
      case 3:
      case 7:
      case 11:
      case 15:
         mover.velocityX = 0;
         mover.velocityY = 0;
         mover.updateAnimation();
         if(dx == 1) {
            mover.setAction(14, 0);
            mover.direction = 0;
         }

         if(dx == -1) {
            mover.setAction(10, 0);
            mover.direction = 1;
         }

         if(dy == 1) {
            mover.setAction(2, 0);
            mover.direction = 3;
         }

         if(dy == -1) {
            mover.setAction(6, 0);
            mover.direction = 2;
         }

         if(mover.counters[15]++ == attackInterval) {
            if(mover.target != null) {
               mover.counters[9] = shotDelay;
               faceTarget(500, mover, shootActions);
            }

            mover.counters[15] = 0;
            return;
         }
         break;
      case 6:
         mover.updateAnimation();
         if(dy == 0 && dx == 0) {
            mover.setAction(4, 0);
            mover.direction = 2;
         }

         if(dy == 0 && dx != 0) {
            if(dx == 1) {
               mover.setAction(14, 0);
               mover.direction = 0;
            } else {
               mover.setAction(10, 0);
               mover.direction = 1;
            }
         }

         if(dy == 1) {
            mover.setAction(2, 0);
            mover.direction = 3;
            return;
         }
         break;
      case 10:
         mover.updateAnimation();
         if(dy == 0 && dx == 0) {
            mover.setAction(8, 0);
            mover.direction = 1;
         }

         if(dy != 0) {
            if(dy == 1) {
               mover.setAction(2, 0);
               mover.direction = 3;
            } else {
               mover.setAction(6, 0);
               mover.direction = 2;
            }
         }

         if(dx == 1) {
            mover.setAction(14, 0);
            mover.direction = 0;
            return;
         }
         break;
      case 14:
         mover.updateAnimation();
         if(dy == 0 && dx == 0) {
            mover.setAction(12, 0);
            mover.direction = 0;
         }

         if(dy != 0) {
            if(dy == 1) {
               mover.setAction(2, 0);
               mover.direction = 3;
            } else {
               mover.setAction(6, 0);
               mover.direction = 2;
            }
         }

         if(dx == -1) {
            mover.setAction(10, 0);
            mover.direction = 1;
            return;
         }
         break;
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
         mover.velocityX = 0;
         mover.velocityY = 0;
         if(mover.counters[10]++ == aimDelay) {
            mover.counters[10] = aimDelay;
            if(mover.frame == 0 && mover.counters[9] == 0) {
               faceTarget(500, mover, shootActions);
               if(++mover.counters[11] == burstCount) {
                  mover.counters[11] = 0;
                  if((mover.counters[8] & 1) != 0) {
                     mover.counters[15] = 0;
                     mover.counters[10] = 0;
                     switch(mover.direction) {
                     case 0:
                        mover.setAction(15, 0);
                        break;
                     case 1:
                        mover.setAction(11, 0);
                        break;
                     case 2:
                        mover.setAction(7, 0);
                        break;
                     case 3:
                        mover.setAction(3, 0);
                        break;
                     default:
                        break;
                     }
                  } else {
                     mover.counters[10] = 0;
                     mover.target = null;
                     if(mover.velocityX == 0 && mover.velocityY == 0) {
                        switch(mover.direction) {
                        case 0:
                           mover.setAction(12, 0);
                           break;
                        case 1:
                           mover.setAction(8, 0);
                           break;
                        case 2:
                           mover.setAction(4, 0);
                           break;
                        case 3:
                           mover.setAction(0, 0);
                           break;
                        default:
                           break;
                        }
                     } else {
                        switch(mover.direction) {
                        case 0:
                           mover.setAction(14, 0);
                           break;
                        case 1:
                           mover.setAction(10, 0);
                           break;
                        case 2:
                           mover.setAction(6, 0);
                           break;
                        case 3:
                           mover.setAction(2, 0);
                           break;
                        default:
                           break;
                        }
                     }
                  }
               }
            }

            if(mover.counters[9]++ == shotDelay) {
               mover.counters[9] = shotDelay;
               if(mover.nextFrame()) {
                  mover.counters[9] = 0;
                  fireSpread(mover);
                  mover.frame = 0;
                  return;
               }
            }
            break;
         }

         faceTarget(500, mover, shootActions);
         return;
      case 24:
      case 25:
      case 26:
      case 27:
         if(mover.attributes[4] <= 0) {
            mover.velocityX = 0;
            mover.velocityY = 0;
            mover.updateAnimation();
            if(++mover.counters[17] >= 8) {
               mover.counters[17] = 0;
               switch(mover.direction) {
               case 0:
                  mover.setAction(12, 0);
                  break;
               case 1:
                  mover.setAction(8, 0);
                  return;
               case 2:
                  mover.setAction(4, 0);
                  return;
               case 3:
                  mover.setAction(0, 0);
                  return;
               default:
                  break;
               }
               return;
            }

            if(mover.counters[17] <= 4) {
               // knockback slows down by 100 each tick
               int speed = mover.motion[2] -= 100;
               int fixedSpeed = mover.motion[2] <= 0 ? 0 : MathFixed.fromParts(0, speed);
               byte knockX = mover.counters[18];
               byte knockY = mover.counters[19];
               int length = MathFixed.sqrt(MathFixed.toFixed(knockX * knockX + knockY * knockY));
               int stepX = MathFixed.mul(MathFixed.mul(length, fixedSpeed), mover.motion[0]);
               int stepY = MathFixed.mul(MathFixed.mul(length, fixedSpeed), mover.motion[1]);
               mover.velocityX = MathFixed.toInt(stepX);
               mover.velocityY = MathFixed.toInt(stepY);
               return;
            }
            break;
         }

         mover.velocityX = 0;
         mover.velocityY = 0;
         return;
      default:
         break;
      }
   }

   private void updateCaster(Mover mover) {
      switch(mover.action) {
      case 0:
      case 4:
      case 8:
      case 12:
         switch(mover.action) {
         case 0:
            mover.direction = 3;
            break;
         case 4:
            mover.direction = 2;
            break;
         case 8:
            mover.direction = 1;
            break;
         case 12:
            mover.direction = 0;
            break;
         default:
            break;
         }

         mover.velocityX = 0;
         mover.velocityY = 0;
         mover.updateAnimation();
         if(mover.target != null && mover.counters[26]++ == idleAimInterval) {
            mover.counters[26] = 0;
            faceTarget(500, mover);
         }
         break;
      case 3:
      case 7:
      case 11:
      case 15:
         mover.velocityX = 0;
         mover.velocityY = 0;
         mover.updateAnimation();
         if(mover.counters[15]++ == castAimInterval) {
            mover.counters[15] = 0;
            if(mover.target != null) {
               faceTarget(500, mover);
               return;
            }
         }
         break;
      case 24:
      case 25:
      case 26:
      case 27:
         if(mover.attributes[4] <= 0) {
            mover.velocityX = 0;
            mover.velocityY = 0;
            mover.updateAnimation();
            if(++mover.counters[17] >= 8) {
               mover.counters[17] = 0;
               switch(mover.direction) {
               case 0:
                  mover.setAction(12, 0);
                  break;
               case 1:
                  mover.setAction(8, 0);
                  return;
               case 2:
                  mover.setAction(4, 0);
                  return;
               case 3:
                  mover.setAction(0, 0);
                  return;
               default:
                  break;
               }
               return;
            }

            if(mover.counters[17] <= 4) {
               // knockback slows down by 100 each tick
               int speed = mover.motion[2] -= 100;
               int fixedSpeed = mover.motion[2] <= 0 ? 0 : MathFixed.fromParts(0, speed);
               byte knockX = mover.counters[18];
               byte knockY = mover.counters[19];
               int length = MathFixed.sqrt(MathFixed.toFixed(knockX * knockX + knockY * knockY));
               int stepX = MathFixed.mul(MathFixed.mul(length, fixedSpeed), mover.motion[0]);
               int stepY = MathFixed.mul(MathFixed.mul(length, fixedSpeed), mover.motion[1]);
               mover.velocityX = MathFixed.toInt(stepX);
               mover.velocityY = MathFixed.toInt(stepY);
               return;
            }
            break;
         }

         mover.velocityX = 0;
         mover.velocityY = 0;
         return;
      case 36:
      case 37:
      case 38:
      case 39:
         {
            mover.velocityX = 0;
            mover.velocityY = 0;
            int previousFrame = mover.frame;
            if(mover.nextFrame()) {
               if(++mover.counters[11] == castRepeatCount) {
                  mover.counters[11] = 0;
                  switch(mover.direction) {
                  case 0:
                     mover.setAction(12, 0);
                     break;
                  case 1:
                     mover.setAction(8, 0);
                     break;
                  case 2:
                     mover.setAction(4, 0);
                     break;
                  case 3:
                     mover.setAction(0, 0);
                     break;
                  default:
                     break;
                  }

                  if((mover.counters[8] & 1) != 0 && mover.target.attributes[1] >= 0) {
                     break;
                  }

                  mover.target = null;
                  return;
               }

               mover.frame = 2;
               return;
            }

            // the projectile is released when the animation reaches frame 4
            if(mover.frame == 4 && previousFrame != 4) {
               Mover caster = mover;
               GameCanvas owner = this;
               Mover bolt = null;
               switch(caster.action) {
               case 36:
                  bolt = spawnEntity(28, caster.posX, caster.posY, (byte)3);
                  break;
               case 37:
                  bolt = spawnEntity(28, caster.posX, caster.posY, (byte)3);
                  break;
               case 38:
                  bolt = spawnEntity(28, caster.posX, caster.posY, (byte)3);
                  break;
               case 39:
                  bolt = spawnEntity(28, caster.posX, caster.posY, (byte)3);
                  break;
               default:
                  break;
               }

               Mover victim = caster.target;
               bolt.target = victim;
               bolt.motion = new int[5];
               bolt.motion[0] = caster.posX;
               bolt.motion[1] = caster.posY;
               bolt.counters = new byte[1];
               int dx = victim.posX - caster.posX;
               int dy = victim.posY - caster.posY;
               int distSq = dx * dx + dy * dy;
               int dirX = MathFixed.div(MathFixed.toFixed(dx), MathFixed.sqrt(MathFixed.toFixed(distSq)));
               int dirY = MathFixed.div(MathFixed.toFixed(dy), MathFixed.sqrt(MathFixed.toFixed(distSq)));
               bolt.motion[2] = dirX;
               bolt.motion[3] = dirY;
               // flight-time class by squared distance
               bolt.counters[0] = 7;
               if(distSq < 50000 && distSq >= 30000) {
                  bolt.counters[0] = 6;
               }

               if(distSq < 30000 && distSq >= 15000) {
                  bolt.counters[0] = 5;
               }

               if(distSq < 15000 && distSq >= 8000) {
                  bolt.counters[0] = 4;
               }

               if(distSq < 8000 && distSq >= 4000) {
                  bolt.counters[0] = 3;
               }

               if(distSq < 4000 && distSq >= 500) {
                  bolt.counters[0] = 2;
               }

               if(distSq < 500) {
                  bolt.counters[0] = 1;
               }
               return;
            }
            break;
         }
      default:
         break;
      }
   }

   private final void patrolMotionPropagation(Mover mover) {
      int bestDistance = Integer.MAX_VALUE;
      int index = World.entities[5].length;

      // pick the nearest available entity of group 5 within range
      while(--index >= 0) {
         if(!World.entities[5][index].flags[1]) {
            int dx = World.entities[5][index].posX - mover.posX;
            int dy = World.entities[5][index].posY - 25 - (mover.posY - 25);
            int distSq = dx * dx + dy * dy;
            if(distSq < autoAimRange * autoAimRange && bestDistance > distSq) {
               bestDistance = distSq;
               mover.target = World.entities[5][index];
            }
         }
      }

      if(mover.target == null) {
         return;
      }

      unitStats[1][9]--;
      Mover bolt = spawnEntity(28, mover.posX, mover.posY, (byte)3);
      Mover victim = mover.target;
      bolt.target = victim;
      bolt.motion = new int[5];
      bolt.motion[0] = mover.posX;
      bolt.motion[1] = mover.posY;
      bolt.counters = new byte[1];
      int dx = victim.posX - mover.posX;
      int dy = victim.posY - mover.posY;
      int distSq = dx * dx + dy * dy;
      int dirX = MathFixed.div(MathFixed.toFixed(dx), MathFixed.sqrt(MathFixed.toFixed(distSq)));
      int dirY = MathFixed.div(MathFixed.toFixed(dy), MathFixed.sqrt(MathFixed.toFixed(distSq)));
      bolt.motion[2] = dirX;
      bolt.motion[3] = dirY;
      bolt.counters[0] = 7;
      if(distSq < 50000 && distSq >= 30000) {
         bolt.counters[0] = 6;
      } else if(distSq < 30000 && distSq >= 15000) {
         bolt.counters[0] = 5;
      } else if(distSq < 15000 && distSq >= 8000) {
         bolt.counters[0] = 4;
      } else if(distSq < 8000 && distSq >= 4000) {
         bolt.counters[0] = 3;
      } else if(distSq < 4000 && distSq >= 500) {
         bolt.counters[0] = 2;
      } else if(distSq < 500) {
         bolt.counters[0] = 1;
      }

      mover.target = null;
   }

   private final void fireSpread(Mover mover) {
      byte weapon = mover.counters[20];
      int spreadRange = MapConstants.weaponTable[weapon][4];
      int spread = Randomizer.nextBetween(-spreadRange, spreadRange);
      switch(mover.action) {
      case 16:
         spawnProjectile(mover, 6, mover.posX - 13, mover.posY - 24, (byte)3, spread + 315);
         break;
      case 17:
         spawnProjectile(mover, 6, mover.posX + 1, mover.posY - 16, (byte)3, spread + 0);
         return;
      case 18:
         spawnProjectile(mover, 6, mover.posX + 15, mover.posY - 22, (byte)3, spread + 45);
         return;
      case 19:
         spawnProjectile(mover, 6, mover.posX + 25, mover.posY - 28, (byte)3, spread + 90);
         return;
      case 20:
         spawnProjectile(mover, 6, mover.posX + 17, mover.posY - 39, (byte)3, spread + 135);
         return;
      case 21:
         spawnProjectile(mover, 6, mover.posX - 2, mover.posY - 48, (byte)3, spread + 180);
         return;
      case 22:
         spawnProjectile(mover, 6, mover.posX - 18, mover.posY - 40, (byte)3, spread + 225);
         return;
      case 23:
         spawnProjectile(mover, 6, mover.posX - 22, mover.posY - 28, (byte)3, spread + 270);
         return;
      default:
         break;
      }
   }

   private static void faceTarget(int maxDistance, Mover mover, byte[] actions) {
      if(mover.target == null) {
         return;
      }

      int dx = mover.target.posX - mover.posX;
      int dy = mover.target.posY - 25 - (mover.posY - 25);
      int distSq = dx * dx + dy * dy;
      if(distSq < 500 * 500) {
         // cosine and sine of the direction toward the target
         int cos = MathFixed.div(MathFixed.toFixed(dx), MathFixed.sqrt(MathFixed.toFixed(distSq)));
         int sin = MathFixed.div(MathFixed.toFixed(dy), MathFixed.sqrt(MathFixed.toFixed(distSq)));
         if(cos > VERTICAL_COS_MIN && cos <= VERTICAL_COS_MAX) {
            if(dy >= 0) {
               mover.setAction(actions[0], 0);
               mover.direction = 3;
               return;
            }

            mover.setAction(actions[1], 0);
            mover.direction = 2;
            return;
         }

         if(sin >= HORIZONTAL_SIN_MIN && sin <= HORIZONTAL_SIN_MAX) {
            if(dx >= 0) {
               mover.setAction(actions[2], 0);
               mover.direction = 0;
               return;
            }

            mover.setAction(actions[3], 0);
            mover.direction = 1;
            return;
         }

         if(cos >= LEFT_DIAG_COS_MIN && cos <= VERTICAL_COS_MIN) {
            if(dy >= 0) {
               mover.setAction(actions[4], 0);
               mover.direction = 1;
               return;
            }

            mover.setAction(actions[5], 0);
            mover.direction = 1;
            return;
         }

         if(cos > VERTICAL_COS_MAX && cos <= RIGHT_DIAG_COS_MAX) {
            if(dy >= 0) {
               mover.setAction(actions[6], 0);
               mover.direction = 0;
               return;
            }

            mover.setAction(actions[7], 0);
            mover.direction = 0;
            return;
         }
      }
   }

   private static void faceTarget(int maxDistance, Mover mover) {
      if(mover.target == null) {
         return;
      }

      int dx = mover.target.posX - mover.posX;
      int dy = mover.target.posY - mover.posY;
      int distSq = dx * dx + dy * dy;
      if(distSq < 500 * 500) {
         int cos = MathFixed.div(MathFixed.toFixed(dx), MathFixed.sqrt(MathFixed.toFixed(distSq)));
         int sin = MathFixed.div(MathFixed.toFixed(dy), MathFixed.sqrt(MathFixed.toFixed(distSq)));
         if(cos > CAST_VERTICAL_COS_MIN && cos <= CAST_VERTICAL_COS_MAX) {
            if(dy >= 0) {
               mover.setAction(36, 0);
               mover.direction = 3;
               return;
            }

            mover.setAction(37, 0);
            mover.direction = 2;
            return;
         }

         if(sin >= CAST_HORIZONTAL_SIN_MIN && sin <= 90) {
            if(dx >= 0) {
               mover.setAction(39, 0);
               mover.direction = 0;
               return;
            }

            mover.setAction(38, 0);
            mover.direction = 1;
            return;
         }
      }
   }
}
