/*
 * Reads a game configuration text resource one character at a time and copies its settings into
 * static fields of GameCanvas and MapConstants. loadConfig builds lines that end at a carriage
 * return or a '/', and removes their spaces. A line equal to one of the bracketed entityTags
 * switches to a numbered section, and each later "key=value" line is routed by that section number
 * to the field it sets. parseArray2 splits brace-wrapped, comma-separated values, and
 * applyWeaponStats fills one row of GameCanvas.unitStats for each player weapon section. Nothing
 * is returned, so the results are only the writes to shared static state, done in file order.
 */
package main;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import unnamed.MapConstants;

public final class GameConfigLoader {
  public static boolean configLoaded;
  /**
   * Section headers in file order. A header matching entry i sets the section to i + 1, so the
   * case numbers in loadConfig's switch and the Weapon lookup both depend on this exact order.
   */
  private static final String[] entityTags;


  /**
   * An IOException is printed and reported as -1, so a read error ends loadConfig's loop the same
   * way end of stream does.
   */
  private static int readChar(InputStreamReader reader) {
    int ch = -1;

    try {
      ch = reader.read();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return ch;
  }


  /**
   * The resource is looked up through String's Class, so a name without a leading '/' would
   * resolve against String's package. Settings are written only when their key appears, so any
   * field the file omits keeps its previous value.
   */
  public static final void loadConfig(String path) {
    // Load file as a stream
    InputStream stream = "aa".getClass().getResourceAsStream(path);
    // Create a reader for the input stream
    InputStreamReader reader = null;
    // InputStreamReader without a charset decodes with the platform default charset.
    reader = new InputStreamReader(stream);
    // Initialize variables
    String line = null;
    // Holds the last character read, or -1 at end of stream or on a read error.
    int ch = 0;
    // Use a string buffer to store the current line
    StringBuffer buffer = new StringBuffer();
    // Section 0 means no active section: no tagIndex satisfies section == tagIndex + 1, so key
    // lines there are ignored. Values 1..17 select entityTags[section - 1].
    int section = 0;

    try {
      // Read the first character
      ch = readChar(reader);
      // Exits when readChar returns -1, when a line reads exactly "#END", or when an exception
      // jumps to the catch.
      while (true) {
        // Read each character until end of stream or the "#END" marker
        if (ch != -1) {
          // If the character is a carriage return or slash, process the line
          if (ch == 13 || ch == 47) {
            // Remove all spaces from the line
            int idx = buffer.length();

            // Walks from the end toward index 0 so that deleteCharAt never shifts a character that
            // has not been checked yet.
            while (true) {
              if (--idx < 0) {
                // Convert StringBuffer to String
                line = buffer.toString();
                // Set section index to 0 if "#GAME_CONFIG:" tag is found
                if (line.equals("#GAME_CONFIG:")) {
                  // Resets to no section, so key lines after this marker are ignored until the
                  // next bracketed header.
                  section = 0;
                }
                // Check each entityTag to match sections
                for (int tagIndex = 0; tagIndex < entityTags.length; ++tagIndex) {
                  // Only the tagIndex equal to section - 1 passes, so each key line is dispatched
                  // at most once. Empty lines and header lines starting with '[' are never parsed
                  // as pairs.
                  if (section == tagIndex + 1 && !line.equals("") && line.charAt(0) != '[') {
                    // Split the line into key and value at the '=' sign
                    int eqPos = line.length();
                    String parsedKey = null;
                    String parsedValue = null;

                    while (true) {
                      if (--eqPos < 0) {
                        // If a key-value pair is found, process it
                        if (parsedKey != null) {
                          String value = parsedValue;
                          String key = parsedKey;
                          // Process based on the current section index
                          switch (section) {
                            default:
                              break;
                            case 1:
                              // Attributes of the [Enemy01] section
                              if (key.equals("DropOdds")) {
                                // Byte.parseByte throws NumberFormatException outside -128..127,
                                // which ends the whole load through the outer catch. The
                                // (byte)Integer.parseInt form used elsewhere wraps instead.
                                GameCanvas.enemy01DropOdds = Byte.parseByte(value);
                              }

                              if (key.equals("DropList")) {
                                // Expects the brace form handled by parseArray2, for example
                                // "{3,5}". Any other shape throws IllegalArgumentException and
                                // stops loading.
                                GameCanvas.enemy01DropList = parseArray2(value);
                              }

                              if (key.equals("Mass")) {
                                GameCanvas.enemy01Mass = Byte.parseByte(value);
                              }

                              if (key.equals("HP")) {
                                // (short)Integer.parseInt keeps only the low 16 bits: 40000
                                // becomes -25536 instead of raising an error.
                                GameCanvas.enemy01Hp = (short)Integer.parseInt(value);
                              }

                              if (key.equals("RunSpeed")) {
                                GameCanvas.enemy01RunSpeed = Byte.parseByte(value);
                              }

                              if (key.equals("AttackRad")) {
                                GameCanvas.attackRangeA = (short)Integer.parseInt(value);
                              }

                              if (key.equals("AttackInterval")) {
                                // The key names here do not match the GameCanvas field names, so
                                // this switch is the only place that records which key feeds which
                                // field.
                                GameCanvas.waitShort = Byte.parseByte(value);
                              }

                              if (key.equals("FireBulletCount")) {
                                GameCanvas.waitMedium = Byte.parseByte(value);
                              }

                              if (key.equals("WentDownTime")) {
                                GameCanvas.waitLong = Byte.parseByte(value);
                              }
                              break;
                            case 2:
                              // Attributes of the [Enemy02] section
                              if (key.equals("DropOdds")) {
                                GameCanvas.enemy02DropOdds = Byte.parseByte(value);
                              }

                              if (key.equals("DropList")) {
                                GameCanvas.enemy02DropList = parseArray2(value);
                              }
                              if (key.equals("Mass")) {
                                // Casting wraps out-of-range values: 200 is stored as -56.
                                GameCanvas.enemy02Mass = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("HP")) {
                                GameCanvas.enemy02Hp = (short)Integer.parseInt(value);
                              }
                              if (key.equals("AttackInterval")) {
                                GameCanvas.idleShort = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("FireBulletCount")) {
                                GameCanvas.idleMedium = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("AttackRad")) {
                                GameCanvas.sightRange = (short)Integer.parseInt(value);
                              }
                              if (key.equals("ChaseRad")) {
                                GameCanvas.chaseRange = (short)Integer.parseInt(value);
                              }
                              if (key.equals("PatrolSpeed")) {
                                GameCanvas.enemy02PatrolSpeed = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("RunSpeed")) {
                                GameCanvas.enemy02RunSpeed = (byte)Integer.parseInt(value);
                              }
                              break;
                            case 3:
                              // Attributes of the [Enemy03] section
                              if (key.equals("DropOdds")) {
                                GameCanvas.enemy03DropOdds = Byte.parseByte(value);
                              }
                              if (key.equals("DropList")){
                                GameCanvas.enemy03DropList = parseArray2(value);
                              }
                              if (key.equals("Mass")) {
                                GameCanvas.enemy03Mass = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("RunSpeed")) {
                                GameCanvas.enemy03RunSpeed = ((byte)Integer.parseInt(value));
                              }
                              if (key.equals("HP")) {
                                GameCanvas.enemy03Hp = (short)Integer.parseInt(value);
                              }
                              if (key.equals("WentDownTime")) {
                                GameCanvas.fireDelay = ((byte)Integer.parseInt(value));
                              }
                              if (key.equals("AttackRad")) {
                                GameCanvas.rangeX = (short)Integer.parseInt(value);
                              }
                              if (key.equals("FindRad")) {
                                GameCanvas.attackRangeB = (short)Integer.parseInt(value);
                              }
                              if (key.equals("SearchBlockRad")) {
                                GameCanvas.reachRange = (short)Integer.parseInt(value);
                              }
                              if (key.equals("AttackInterval")) {
                                GameCanvas.idleDelay = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("FireBulletCount")) {
                                GameCanvas.attackDelay = (byte)Integer.parseInt(value);
                              }
                              break;
                            case 4:
                              // Attributes of the [Player] section
                              if (key.equals("totalGeneralBulletCount")) {
                                // Short.parseShort accepts only -32768..32767. Larger counts throw
                                // and end the load.
                                GameCanvas.ammo = Short.parseShort(value);
                              }
                              if (key.equals("totalSpecialBulletCount")) {
                                GameCanvas.bombs = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("Weapon")) {
                                // Map the weapon tag to the player's weapon index
                                if (entityTags[6].equals(value)) {
                                  GameCanvas.sprite20Frame = 0;
                                }
                                if (entityTags[11].equals(value)) {
                                  GameCanvas.sprite20Frame = 5;
                                }
                                if (entityTags[10].equals(value)) {
                                  GameCanvas.sprite20Frame = 4;
                                }
                                if (entityTags[7].equals(value)) {
                                  GameCanvas.sprite20Frame = 1;
                                }
                                if (entityTags[8].equals(value)) {
                                  GameCanvas.sprite20Frame = 2;
                                }
                                if (entityTags[9].equals(value)) {
                                  GameCanvas.sprite20Frame = 3;
                                }
                              }
                              if (key.equals("Mass")) {
                                GameCanvas.playerMass = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("RunSpeed")) {
                                GameCanvas.dirX2 = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("CrouchSpeed")) {
                                GameCanvas.sprite5Frame = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("RollSpeed")) {
                                GameCanvas.dirY2 = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("HP")) {
                                GameCanvas.playerMaxHp = Short.parseShort(value);
                              }
                              if (key.equals("AutoTakeAim")) {
                                // The value is checked but not stored
                                if (value.equals("true")) {
                                } else if (value.equals("false")) {
                                }
                              }
                              if (key.equals("SwordAttackRad")) {
                                GameCanvas.detectRange = Short.parseShort(value);
                              }
                              if (key.equals("SwordAttackRad")) {
                                GameCanvas.detectRange = Short.parseShort(value);
                              }
                              if (key.equals("SwordDamage")) {
                                GameCanvas.pullStrength = Short.parseShort(value);
                              }
                              if (key.equals("BombAttackRad")) {
                                GameCanvas.autoAimRange = Short.parseShort(value);
                              }
                              break;
                            case 5:
                              // Attributes of the [System] section; the value is not stored
                              if (key.equals("curStageNumber")) {
                              }
                              break;
                            case 6:
                              // Attributes of the [EnemyWeaponJQ] section
                              if (key.equals("Fall")) {
                                // Columns 0..5 follow the same stat layout that applyWeaponStats
                                // uses for unitStats, always in row 0 of gridBuffer.
                                MapConstants.gridBuffer[0][5] = Integer.parseInt(value);
                              }
                              if (key.equals("FireCDTime")) {
                                MapConstants.gridBuffer[0][0] = Integer.parseInt(value);
                              }
                              if (key.equals("BulletMoveSpeed")) {
                                MapConstants.gridBuffer[0][1] = Integer.parseInt(value);
                              }
                              if (key.equals("Damage")) {
                                MapConstants.gridBuffer[0][2] = Integer.parseInt(value);
                              }
                              if (key.equals("Range")) {
                                MapConstants.gridBuffer[0][3] = Integer.parseInt(value);
                              }
                              if (key.equals("Accuracy")) {
                                MapConstants.gridBuffer[0][4] = Integer.parseInt(value);
                              }
                              break;
                            case 7:
                              // Process player weapon attributes
                              applyWeaponStats(0, key, value);
                              break;
                            case 8:
                              applyWeaponStats(1, key, value);
                              break;
                            case 9:
                              applyWeaponStats(2, key, value);
                              break;
                            case 10:
                              applyWeaponStats(3, key, value);
                              break;
                            case 11:
                              applyWeaponStats(4, key, value);
                              break;
                            case 12:
                              applyWeaponStats(5, key, value);
                              break;
                            case 13:
                              // Attributes of the [Enemy04] section
                              if (key.equals("DropOdds")) {
                                GameCanvas.enemy04DropOdds = Byte.parseByte(value);
                              }
                              if (key.equals("DropList")) {
                                GameCanvas.enemy04DropList = parseArray2(value);
                              }
                              if (key.equals("Mass")) {
                                GameCanvas.enemy04Mass = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("CastBombSpeed")) {
                                GameCanvas.castBombSpeed = (short)Integer.parseInt(value);
                              }
                              if (key.equals("HP")) {
                                GameCanvas.enemy04Hp = (short)Integer.parseInt(value);
                              }
                              if (key.equals("FindRad")) {
                                GameCanvas.fleeRange = (short)Integer.parseInt(value);
                              }
                              if (key.equals("WentDownTime")) {
                                GameCanvas.patrolDelay = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("CastBombTime")) {
                                GameCanvas.chaseDelay = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("CastBombCount")) {
                                GameCanvas.retreatDelay = (byte)Integer.parseInt(value);
                              }
                              if (key.equals("DamageBomb")) {
                                GameCanvas.enemy04BombDamage = (short)Integer.parseInt(value);
                              }
                              if (key.equals("RangeBomb")) {
                                GameCanvas.enemy04BombRange = (short)Integer.parseInt(value);
                              }
                              break;
                            case 14:
                              // Attributes of the [Item] section
                              if (key.equals("MedicalBox")) {
                                String[] medicalParts;
                                // The value needs at least two items, amount first and lifetime
                                // second: "{50,300}" sets amount 50 and lifetime 300. A single
                                // item throws ArrayIndexOutOfBoundsException, which stops the
                                // load.
                                GameCanvas.medicalBoxAmount = (short)Integer.parseInt((medicalParts = parseArray2(value))[0]);
                                GameCanvas.medicalBoxLifetime = (short)Integer.parseInt(medicalParts[1]);
                              }
                              if (key.equals("Cartridge_G")) {
                                String[] generalParts;
                                GameCanvas.generalCartridgeAmount = (short)Integer.parseInt((generalParts = parseArray2(value))[0]);
                                GameCanvas.generalCartridgeLifetime = (short)Integer.parseInt(generalParts[1]);
                              }
                              if (key.equals("Cartridge_S")) {
                                String[] specialParts;
                                GameCanvas.specialCartridgeAmount = (short)Integer.parseInt((specialParts = parseArray2(value))[0]);
                                GameCanvas.specialCartridgeLifetime = (short)Integer.parseInt(specialParts[1]);
                              }
                              break;
                            case 15:
                              // Attributes of the [Trap] section
                              if (key.equals("CameraMoveSpeed")) {
                                // Uses byte parsing, so values outside -128..127 throw rather than
                                // wrap.
                                GameCanvas.moveStep = Byte.parseByte(value);
                              }
                              if (key.equals("Jarrican_Explosion_range")) {
                                GameCanvas.jerrycanBlastRange = Short.parseShort(value);
                              }
                              if (key.equals("Landmine_Explosion_range")) {
                                GameCanvas.landmineBlastRange = Short.parseShort(value);
                              }
                              if (key.equals("Jarrican_dam")) {
                                GameCanvas.jerrycanDamage = Short.parseShort(value);
                              }
                              if (key.equals("Landmine_dam")) {
                                GameCanvas.landmineDamage = Short.parseShort(value);
                              }
                              if (key.equals("Enemy05_speed")) {
                                GameCanvas.enemy05Speed = Byte.parseByte(value);
                              }
                              if (key.equals("Enemy05_hp")) {
                                GameCanvas.enemy05Hp = Byte.parseByte(value);
                              }
                              if (key.equals("Enemy05_range")) {
                                GameCanvas.enemy05BlastRange = Short.parseShort(value);
                              }
                              if (key.equals("Enemy05_dam")) {
                                GameCanvas.enemy05Damage = Short.parseShort(value);
                              }
                              break;
                            case 16:
                              // Attributes of the [BOSS] section
                              if (key.equals("HP")) {
                                GameCanvas.bossHealth = Short.parseShort(value);
                              }
                              if (key.equals("FindRad")) {
                                GameCanvas.bossHpB = Short.parseShort(value);
                              }
                              if (key.equals("BOSS_FIRE_CD")) {
                                GameCanvas.bossState = Byte.parseByte(value);
                              }
                              if (key.equals("InjuredDelay")) {
                                // Injured_Delay below also writes lives, so whichever of the two
                                // keys comes later in the file decides the value.
                                GameCanvas.lives = Byte.parseByte(value);
                              }
                              if (key.equals("Missile_dam")) {
                                GameCanvas.weaponType = Byte.parseByte(value);
                              }
                              if (key.equals("Bullet_dam")) {
                                GameCanvas.alertLevel = Byte.parseByte(value);
                              }
                              if (key.equals("Injured_Delay")) {
                                GameCanvas.lives = Byte.parseByte(value);
                              }
                              break;
                            case 17:
                              // Attributes of the [AdditionWeapon] section
                              if (key.equals("CoruscateTime")) {
                                // Both AdditionWeapon values go through Short.parseShort, so they
                                // must fit -32768..32767.
                                GameCanvas.flashTime = Short.parseShort(value);
                              }
                              if (key.equals("DizzyTime")) {
                                GameCanvas.dizzyTime = Short.parseShort(value);
                              }
                          }
                        }
                        // Leaves the '=' scan once index 0 has been passed, after the pair (if
                        // any) has been applied.
                        break;
                      }

                      // Scanning continues after a match, so later matches further left replace
                      // this split.
                      if (line.charAt(eqPos) == '=') {
                        // For "HP=120", eqPos is 2, giving key "HP" and value "120". The value
                        // runs to the end of the line.
                        parsedKey = line.substring(0, eqPos);
                        parsedValue = line.substring(eqPos + 1, line.length());
                      }
                    }
                  }

                  // Update section index based on the tag found
                  if ((line = line.trim()).equals(entityTags[tagIndex])) {
                    section = tagIndex + 1;
                  }
                }

                // Clear the string buffer for the next line
                buffer.delete(0, buffer.length());
                // Assumes CRLF line endings: the character after the CR is read and thrown away,
                // which consumes the LF.
                if (ch == 13) {
                  readChar(reader);
                }

                // Skip the rest of a comment line
                if (ch == 47) {
                  // A '/' both ends the line and starts a comment. The text before it has already
                  // been processed, so "HP=100//max" applies HP=100, and characters are skipped
                  // through the next LF. A value therefore cannot contain '/'.
                  while (ch != 10 && ch != -1) {
                    ch = readChar(reader);
                  }
                }
                // Leaves the space-stripping loop. The outer loop then reads the first character
                // of the next line.
                break;
              }

              if (buffer.charAt(idx) == ' ') {
                buffer.deleteCharAt(idx);
              }
            }
          } else {
            // Append each character to the buffer
            buffer.append((char)ch);
            // Checked after every append, and the buffer is cleared per line, so "#END" stops
            // loading only at the very start of a line and before any spaces are stripped.
            if (buffer.toString().equals("#END")) {
              break;
            }
          }

          // Read the next character
          ch = readChar(reader);
          // Goes round again with the new character; reaching the break below means readChar
          // returned -1.
          continue;
        }
        break;
      }
    } catch (Exception e) {
      // Handle any exceptions
      e.printStackTrace();
    } finally {
      // Runs after end of stream, after "#END", or after any exception. Parsing exceptions are
      // only printed, so settings applied before the failing line stay in effect and the rest of
      // the file is skipped.
      try {
        // Close the input stream
        stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Splits "{a,b,c}" into items, with no trimming beyond the space removal already done. Trace for
   * "{3,5}" with length 5: pos 1 appends '3'; pos 2 is a comma and stores "3"; pos 3 appends '5'
   * and, being length - 2, stores "5" after growing the array. The result is {"3","5"}. "{}"
   * returns a one-element array holding null, and an empty string throws
   * StringIndexOutOfBoundsException at charAt(0).
   */
  private static String[] parseArray2(String text) {
    int length = text.length(); // Length of the original string

    // Check if the string starts and ends with braces
    if (text.charAt(0) == '{' && text.charAt(length - 1) == '}') {
      // Initialize an array to store the substrings
      String[] items = new String[1];
      // Counter for the entries added to the array
      int count = 0;
      // StringBuffer to build each substring
      StringBuffer current = new StringBuffer();
      // Loop through the string from the second character to the second last
      for(int pos = 1; pos < length - 1; ++pos) {
        // Get the current character
        char c;
        // If the character is not a comma, add it to the string buffer
        if((c = text.charAt(pos)) != ',') {
          // The comma itself is never stored. Two adjacent commas store an empty string.
          current.append(c);
        }
        // If the character is a comma or it's the second last character, process the current substring
        if(c == ',' || pos == length - 2) {
          // If the array is full, expand it
          if(count == items.length) {
            // Grows by exactly one slot each time it fills, so the returned array always has
            // length equal to the number of items stored (at least 1).
            String[] grown = new String[count + 1];
            System.arraycopy(items, 0, grown, 0, items.length); // Copy the current array to the new array
            items = grown; // Update the reference to the new array
          }
          // Add the current substring to the array and reset the string buffer
          items[count] = current.toString();
          // A comma at position length - 2 stores only once, so "{3,}" yields just {"3"}.
          ++count;
          current.delete(0, current.length());
        }
      }
      // Return the array of substrings
      return items;
    } else {
      // Throw an exception if the string doesn't start and end with braces
      throw new IllegalArgumentException("parseArray(String array)");
    }
  }

  /**
   * weaponIndex selects a row from 0..5. Each row needs at least 11 columns. Column layout: 0
   * FireCDTime, 1 BulletMoveSpeed, 2 Damage, 3 Range, 4 Accuracy, 5 Fall, 6 and 8 LoadBomb, 7
   * CoolDown, 9 sideSysAmount, 10 the row's own index.
   */
  private static void applyWeaponStats(int weaponIndex, String name, String value) {
    // Written on every call, even for unknown stat names, so any key line in a weapon section
    // marks its row with its index.
    GameCanvas.unitStats[weaponIndex][10] = weaponIndex; // Set the identifier for the weapon

    // Apply weapon stats based on the stat name
    if (name.equals("CoolDown")) {
      GameCanvas.unitStats[weaponIndex][7] = Integer.parseInt(value);
    }
    if (name.equals("LoadBomb")) {
      // LoadBomb fills two columns with the same number, so both start equal after loading.
      GameCanvas.unitStats[weaponIndex][6] = Integer.parseInt(value);
      GameCanvas.unitStats[weaponIndex][8] = Integer.parseInt(value);
    }
    if (name.equals("Fall")) {
      GameCanvas.unitStats[weaponIndex][5] = Integer.parseInt(value);
    }
    if (name.equals("FireCDTime")) {
      GameCanvas.unitStats[weaponIndex][0] = Integer.parseInt(value);
    }
    if (name.equals("BulletMoveSpeed")) {
      GameCanvas.unitStats[weaponIndex][1] = Integer.parseInt(value);
    }
    if (name.equals("Damage")) {
      GameCanvas.unitStats[weaponIndex][2] = Integer.parseInt(value);
    }
    if (name.equals("Range")) {
      GameCanvas.unitStats[weaponIndex][3] = Integer.parseInt(value);
    }
    if (name.equals("Accuracy")) {
      GameCanvas.unitStats[weaponIndex][4] = Integer.parseInt(value);
    }
    if (name.equals("sideSysAmount")) {
      GameCanvas.unitStats[weaponIndex][9] = Integer.parseInt(value);
    }
  }

  static {
    // Runs when the class initializes, so the table is set before loadConfig can use it. Appending
    // a header needs a matching new case number in loadConfig's switch.
    entityTags = new String[]{"[Enemy01]", "[Enemy02]", "[Enemy03]", "[Player]", "[System]", "[EnemyWeaponJQ]", "[PlayerWeapon_ZSCFQ]", "[PlayerWeapon_CJKBQ]", "[PlayerWeapon_YZYBQ]", "[PlayerWeapon_FBDJZ]", "[PlayerWeapon_JGJNP]", "[PlayerWeapon_YZHP]", "[Enemy04]", "[Item]", "[Trap]", "[BOSS]", "[AdditionWeapon]"};
  }
}
