/*
 * Loads one level's map resource into per-layer object tables and a 16-pixel cell grid, loads the
 * matching layer images, and draws the layers in separate render passes. loadLevel reads the map
 * only while sprites is null, fills sprites, actors, the two spawn tables and the tiles and
 * tileGroups grids, and then calls loadImages. loadImages needs the spriteSizes arrays that
 * loadLevel allocates, and records each image's width and height there for culling. drawLayer
 * reads all of this state and shares the frame counters across passes. releaseResources clears it
 * so the next loadLevel reads from the stream again.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero
{
/**
 * Grid indexed [column][row] with 16-pixel cells: [0] is a layer-3 picture or -1 for empty, [1]
 * its transform and [2] its hidden flag; the draw code skips cells whose [2] is non-zero.
 */
short[][][] tiles;
/**
 * Grid indexed [column][row]: [0] is a layer-4 picture (20 to 27) or -1, and [1] is 0 for the left
 * cell and 1 for the right cell of a two-cell-wide object.
 */
short[][][] tileGroups;
/**
 * Object records for layers 0 to 4: x, y (bottom edge), picture, transform, type, hidden flag
 * (drawn only when 0) and anchor.
 */
short[][][] sprites;
/**
 * Width and height of each image, indexed [layer][picture], used to cull objects that lie off
 * screen.
 */
short[][][] spriteSizes;
/**
 * Layer 6 records in the order picture, flip (0 or 1), x, y, type.
 */
int[][] actorSpawns;
int[][] propSpawns;
int[][] actors;
private int animFrame;
private int frameCounter;
private int tickCounter;
private int frameDivisor;
int waterLevel;
/**
 * Water rows for levels 11 to 14; loadLevel multiplies them by 16 (<< 4) to get pixels.
 */
int[] waterLevelTable = {29, 28, 198, 18};

int columns;
int rows;
// graphics set used by each layer (0-4) for every level
int[][] stageTypes ={
                     {0, 0, 0, 0, 0},
                     {0, 0, 0, 0, 0}, 
                     {0, 0, 0, 0, 0}, 
                     {0, 0, 0, 0, 0}, 
                     {0, 0, 0, 0, 0}, 
                     {0, 0, 0, 0, 0},
                     {1, 0, 1, 1, 0},
                     {1, 0, 1, 1, 0}, 
                     {1, 0, 1, 1, 0}, 
                     {1, 0, 1, 1, 0}, 
                     {1, 0, 1, 1, 0},
                     {2, 0, 2, 2, 0},
                     {2, 0, 2, 2, 0}, 
                     {2, 0, 2, 2, 0}, 
                     {2, 0, 2, 2, 0}, 
                     {2, 0, 2, 2, 0},
                     {3, 0, 3, 3, 0},
                     {3, 0, 3, 3, 0}, 
                     {3, 0, 3, 3, 0}, 
                     {3, 0, 3, 3, 0}, 
                     {3, 0, 3, 3, 0},
                     {4, 0, 4, 4, 0},
                     {4, 0, 4, 4, 0}, 
                     {4, 0, 4, 4, 0}, 
                     {4, 0, 4, 4, 0}, 
                     {4, 0, 4, 4, 0},
                     {2, 0, 2, 2, 0}, 
                     {2, 0, 2, 2, 0} }; 
/**
 * Image count per [stage type][layer], which sizes both images and spriteSizes.
 */
int[][] imageCounts = {{3, 7, 22, 18, 33}, 
                       {4, 7, 10, 9, 33}, 
                       {3, 7, 3, 25, 33}, 
                       {4, 7, 11, 25, 33}, 
                       {4, 7, 7, 17, 33}};
/**
 * Indices 0 to 2 are the fill for stage types 0 to 2 of layer 0, and index 3 is the water band
 * fill.
 */
private int[] backgroundColors = {7065077, 1191007, 0, 7148546};
private Image[][] images;
/**
 * Extra vertical offset added to the objects drawn in overlay mode in passes 3 and 4.
 */
int scrollOffset;
/**
 * Switches passes 3 and 4 from their normal objects to their animated overlay objects.
 */
boolean overlay;
private int verticalShift;
private GameCanvas game;

public Hero(GameCanvas game)
{
animFrame = 0;
frameCounter = 0;
tickCounter = 0;
// animFrame advances once every frameDivisor frames.
frameDivisor = 4;
scrollOffset = 0;
new Settings();
this.game = game;
}

public final void loadLevel(int level)
{
try {
scrollOffset = 0;
// Only levels 11 to 14 set waterLevel. For example, level 11 gives 29 << 4 = 464.
if (level > 10 && level < 15) {
waterLevel = waterLevelTable[level - 11] << 4;
}

if (sprites == null) {
// Layers whose object count is zero keep this 20-by-20 block of zeros.
sprites = new short[8][20][20];
String mapName = "/map" + level + ".mp";
InputStream mapStream = getClass().getResourceAsStream(mapName);
DataInputStream mapData = new DataInputStream(mapStream);
try {
spriteSizes = new short[5][][];
for(int k = 0; k < spriteSizes.length; k++)
spriteSizes[k] = new short[imageCounts[stageTypes[level][k]][k]][2];
// The header stores the map size in pixels, so dividing by 16 gives the count of cells.
columns = mapData.readShort() / 16;
rows = mapData.readShort() / 16;
// Four header bytes that are read and discarded.
mapData.readInt();
short layerCount = mapData.readShort();
tiles = new short[columns][rows][5];//空间和行为
tileGroups = new short[columns][rows][2];//外观
int layer;
//初始化
for (int h = 0; h < columns; h++) {
for (int v = 0; v < rows; v++) {
tiles[h][v][0] = -1;
tileGroups[h][v][0] = -1;
}
}
int objCount;
int i;
for (layer = 0; layer < layerCount; layer++) {
objCount = mapData.readShort();
if (objCount != 0)
{
if(layer < 5)//0,1,2,3,4
{
sprites[layer] = new short[objCount][10];
if(layer == 4)
actors = new int[objCount][5];
}
else if(layer == 5)
{}
else if(layer == 6)
actorSpawns = new int[objCount][5];
else if(layer == 7)
propSpawns = new int[objCount][5];
}
// Each record is read for every layer, including layer 5, which stores nothing, so the stream
// stays aligned with the next layer's count.
for (i = 0; i < objCount; i++) {

short x = mapData.readShort(); //x
short y = mapData.readShort(); //y
byte pictureId = mapData.readByte();
byte rotationCode = mapData.readByte();
int transform = rotationCode;

if(layer < 5)
{
// Negative codes become DirectGraphics flip flags or rotation degrees; non-negative codes pass
// through unchanged.
if(transform == -1)
transform = DirectGraphics.FLIP_HORIZONTAL;
else if(transform == -2)
transform = DirectGraphics.FLIP_VERTICAL;
else if(transform == -3)
transform = 270;
else if(transform == -4)
transform = 180;
else if(transform == -5)
transform = 90;
}
else if(layer == 6)
{
// Layer 6 keeps only a flip bit: 1 for code -1, otherwise 0.
if(transform == -1)
transform = 1;
else
transform = 0;
}
short type = mapData.readShort();//type
if(layer < 5)
{
sprites[layer][i][0] = x; //x
sprites[layer][i][1] = y; //y
sprites[layer][i][2] = (short)pictureId; //picid
sprites[layer][i][3] = (short)transform; //id
sprites[layer][i][4] = type; //hardness
sprites[layer][i][5] = 0;
// 36 is Graphics.BOTTOM|Graphics.LEFT (32|4); rotated draws use it as the anchor. Layer 0 stores 0
// here.
if(layer != 0)
sprites[layer][i][6] = 36;
else
sprites[layer][i][6] = 0;
if(layer == 3)
{
sprites[layer][i][0] = x;//x
sprites[layer][i][1] = y;//y
sprites[layer][i][2] = (short)pictureId;//picid
sprites[layer][i][3] = (short)transform;//id
sprites[layer][i][4] = type;//type
sprites[layer][i][5] = 0;
// y is the bottom edge, so y/16 - 1 is the row that the object fills. For example, x=48 and y=64
// go to tiles[3][3].
if((sprites[3][i][1] / 16 - 1) < rows && (sprites[3][i][1] / 16 - 1) >= 0)
{
tiles[sprites[3][i][0] / 16][sprites[3][i][1] / 16 - 1][0] = sprites[layer][i][2];
tiles[sprites[3][i][0] / 16][sprites[3][i][1] / 16 - 1][1] = sprites[layer][i][3];
tiles[sprites[3][i][0] / 16][sprites[3][i][1] / 16 - 1][2] = sprites[layer][i][5];

}

}
if(layer == 4)
{
actors[i][0] = x; //x
actors[i][1] = y; //y
actors[i][2] = pictureId; //picid
actors[i][3] = type; //hardness
actors[i][4] = transform; //id
// Pictures 20 to 26 fill two side-by-side cells. For example, x=32 and y=80 fill [2][4] with side
// 0 and [3][4] with side 1. Picture 26 also puts picture 27 in row 3 above both cells.
if(actors[i][2] >= 20 && actors[i][2] <= 26 && (actors[i][1] / 16 - 1) < rows && (actors[i][1] / 16 - 1) >= 0)
{
tileGroups[actors[i][0] / 16][actors[i][1] / 16 - 1][0] = (short) actors[i][2]; //外观id,帧
tileGroups[actors[i][0] / 16][actors[i][1] / 16 - 1][1] = 0;//方向
tileGroups[actors[i][0] / 16 + 1][actors[i][1] / 16 - 1][0] = (short) actors[i][2];
tileGroups[actors[i][0] / 16 + 1][actors[i][1] / 16 - 1][1] = 1;
if(pictureId == 26)
{
tileGroups[actors[i][0] / 16][actors[i][1] / 16 - 2][0] = 27;
tileGroups[actors[i][0] / 16][actors[i][1] / 16 - 2][1] = 0;
tileGroups[actors[i][0] / 16 + 1][actors[i][1] / 16 - 2][0] = 27;
tileGroups[actors[i][0] / 16 + 1][actors[i][1] / 16 - 2][1] = 1;

}


}
}

}
else if(layer == 6)
{
actorSpawns[i][0] = pictureId; //picid
actorSpawns[i][1] = transform; //id
actorSpawns[i][2] = x; //x
actorSpawns[i][3] = y; //y
if(type != 0)
actorSpawns[i][4] = type; //hardness
}
else if(layer == 7)
{
propSpawns[i][0] = pictureId; //picid
propSpawns[i][1] = transform; //id
propSpawns[i][2 ] = x; //x
propSpawns[i][3] = y; //y
propSpawns[i][4] = type; //hardness
}
}
}

mapData.close();
} catch(Exception e) {
e.printStackTrace();
}
}
// Runs even when the map was not reread; images are loaded only while the images array is null.
loadImages(level);
}
catch (Exception e) { e.printStackTrace(); }
}

/**
 * Needs spriteSizes from loadLevel. Only layers 0 to 4 get images (8 - 3 slots), and slots 5 to 7
 * stay null. The resource path repeats layer and stage type, so layer 2 with type 1 reads
 * "/f21/f21.bin".
 */
public final void loadImages(int currentLevel)
{
if (images == null) {
images = new Image[8][];


for (int layer = 0; layer < images.length - 3; layer++) {
images[layer] = new Image[imageCounts[stageTypes[currentLevel][layer]][layer]]; /////// sum of some pic type in a layer
if (images[layer].length > 1) {
game.loadImages(images[layer], "/f" + layer + stageTypes[currentLevel][layer] +"/f" + layer + stageTypes[currentLevel][layer] + ".bin", 0);
for (int frame = 0; frame < images[layer].length; frame++) {
spriteSizes[layer][frame][0] = (short) images[layer][frame].getWidth();
spriteSizes[layer][frame][1] = (short) images[layer][frame].getHeight();
}
}
}
}

}

/**
 * Draws nothing for pass values other than 0, 2, 3 and 4. Pass 0 also advances the shared
 * counters, so it must run once per frame.
 */
public final void drawLayer(Graphics g, DirectGraphics dg, PlayerMotion motion, int currentLevel, int renderPass)
{
if(renderPass == 0)
{
frameCounter++;
// With a divisor of 4, animFrame goes up when frameCounter is 3, 7, 11 and so on. frameCounter
// wraps at 60 and tickCounter at 90.
if(frameCounter%frameDivisor == frameDivisor - 1)
animFrame++;
if(frameCounter>= 60)
frameCounter = 0;
tickCounter++;
if(tickCounter >= 90)
tickCounter = 0;

// Stage types 0 to 2 clear the 176x208 screen first; type 3 draws over whatever is there.
if(stageTypes[currentLevel][0] < 3)
{
g.setClip(0, 0, 176, 208);
g.setColor(backgroundColors[stageTypes[currentLevel][0]]);
g.fillRect(0, 0, 176, 208);
// The band starts at the water's screen y and goes to the bottom plus 16. For example,
// waterLevel=464 and cameraY=400 fill from y=64 with height 208-64+16=160.
if(currentLevel > 10 && currentLevel < 15 && waterLevel - motion.cameraY < 213)
{
g.setColor(backgroundColors[3]);
g.fillRect(0, waterLevel - motion.cameraY, 176, (208 - (waterLevel - motion.cameraY)) + 16);
}
}
//画云
for (int i = 0; i < sprites[0].length; i++) {

// A non-zero hidden flag skips the object in every pass.
if(sprites[0][i][5] == 0)
{
if(stageTypes[currentLevel][0] == 0)
{
if(sprites[0][i][3] != 0)
{
// Layer 0 repeats every 192 px. When cameraX%192 has scrolled the first copy to within 16 px of its
// x, a second copy 192 px to the right fills the gap.
drawRotatedSprite(dg, images[0][sprites[0][i][2]], sprites[0][i][0] - motion.cameraX%192, sprites[0][i][1], Graphics.BOTTOM|Graphics.LEFT, sprites[0][i][3], 0, 0);
if(sprites[0][i][0] - 16 <= motion.cameraX%192)
drawRotatedSprite(dg, images[0][sprites[0][i][2]], sprites[0][i][0] - motion.cameraX%192 + 192, sprites[0][i][1], Graphics.BOTTOM|Graphics.LEFT, sprites[0][i][3], 0, 0);
}
else if(sprites[0][i][2] == 1)
{
// Picture 1 drifts 1 px left per frame in a space scrolled at cameraX/5. Once its right edge passes
// cameraX/5 it wraps to 192 px beyond it. For example, cameraX=500 wraps it to x=292, drawn at 192.
sprites[0][i][0]--;
if(sprites[0][i][0] + spriteSizes[0][sprites[0][i][2]][0] <= motion.cameraX/5)
sprites[0][i][0] = (short) (192 + motion.cameraX/5);
drawSprite(g, images[0][sprites[0][i][2]], sprites[0][i][0], sprites[0][i][1], Graphics.BOTTOM|Graphics.LEFT, -motion.cameraX/5, 0);
}
else
{
drawSprite(g, images[0][sprites[0][i][2]], sprites[0][i][0] - motion.cameraX%192, sprites[0][i][1], Graphics.BOTTOM|Graphics.LEFT, 0, 0);
if(sprites[0][i][0] - 16 <= motion.cameraX%192)
drawSprite(g, images[0][sprites[0][i][2]], sprites[0][i][0] - motion.cameraX%192 + 192, sprites[0][i][1], Graphics.BOTTOM|Graphics.LEFT, 0, 0);
}
}
else if(stageTypes[currentLevel][0] == 3)
{
if(sprites[0][i][3] != 0)
{
// Levels 18 and 19 scroll layer 0 by the full cameraX; other levels draw it at fixed screen
// coordinates.
if(game.level < 18 || game.level > 19)
{
drawRotatedSprite(dg, images[0][sprites[0][i][2]], sprites[0][i][0], sprites[0][i][1], Graphics.BOTTOM|Graphics.LEFT, sprites[0][i][3], 0, 0);
System.out.println((new StringBuffer()).append("1mapdata[0][").append(i).append("][1]:").append(sprites[0][i][1]).toString());
}
else
{
drawRotatedSprite(dg, images[0][sprites[0][i][2]], sprites[0][i][0] - motion.cameraX, sprites[0][i][1], Graphics.BOTTOM|Graphics.LEFT, sprites[0][i][3], 0, 0);
System.out.println((new StringBuffer()).append("0mapdata[0][").append(i).append("][1]:").append(sprites[0][i][1]).toString());
}
}
else if(game.level < 18 || game.level > 19)
drawSprite(g, images[0][sprites[0][i][2]], sprites[0][i][0], sprites[0][i][1], Graphics.BOTTOM|Graphics.LEFT, 0, 0);
else
{
drawSprite(g, images[0][sprites[0][i][2]], sprites[0][i][0] - motion.cameraX, sprites[0][i][1], Graphics.BOTTOM|Graphics.LEFT, 0, 0);
System.out.println((new StringBuffer()).append("2mapdata[0][").append(i).append("][1]:").append(sprites[0][i][1]).toString());
}
}
else
{
// For stage types 1 and 2, layer 0 is drawn top-aligned at y=0 and repeats every 192 pixels.
if(sprites[0][i][3] != 0)
{
drawRotatedSprite(dg, images[0][sprites[0][i][2]], sprites[0][i][0] - motion.cameraX%192, 0, Graphics.TOP|Graphics.LEFT, sprites[0][i][3], 0, 0);
if(sprites[0][i][0] - 16 <= motion.cameraX%192)
drawRotatedSprite(dg, images[0][sprites[0][i][2]], sprites[0][i][0] - motion.cameraX%192 + 192, 0, Graphics.TOP|Graphics.LEFT, sprites[0][i][3], 0, 0);
}
else
{
drawSprite(g, images[0][sprites[0][i][2]], sprites[0][i][0] - motion.cameraX%192, 0, Graphics.TOP|Graphics.LEFT, 0, 0);
if(sprites[0][i][0] - 16 <= motion.cameraX%192)
drawSprite(g, images[0][sprites[0][i][2]], sprites[0][i][0] - motion.cameraX%192 + 192, 0, Graphics.TOP|Graphics.LEFT, 0, 0);
}
}
}
}
//画远景
for (int i = 0; i < sprites[1].length; i++) {

if(sprites[1][i][5] == 0)
{
// Culling uses x as the left edge and y as the bottom edge, so the object is skipped when its
// right edge is left of the view, its left edge is right of it, its top is below it or its bottom
// is above it.
if(sprites[1][i][0] + spriteSizes[1][sprites[1][i][2]][0] < motion.cameraX || sprites[1][i][0] > motion.cameraX + motion.width || sprites[1][i][1] - spriteSizes[1][sprites[1][i][2]][1] > motion.cameraY + motion.height || sprites[1][i][1] < motion.cameraY) {
continue;
}

if(sprites[1][i][3] != 0)
drawRotatedSprite(dg, images[1][sprites[1][i][2]], sprites[1][i][0], sprites[1][i][1], sprites[1][i][6], sprites[1][i][3], -motion.cameraX, -motion.cameraY);
else
drawSprite(g, images[1][sprites[1][i][2]], sprites[1][i][0], sprites[1][i][1], Graphics.BOTTOM|Graphics.LEFT, -motion.cameraX, -motion.cameraY);
}
}
}
if(renderPass == 2)
{//画ANIM
for (int i = 0; i < sprites[2].length; i++) {
if(sprites[2][i][5] == 0)
{
if(sprites[2][i][0] + spriteSizes[2][sprites[2][i][2]][0] < motion.cameraX || sprites[2][i][0] > motion.cameraX + motion.width || sprites[2][i][1] - spriteSizes[2][sprites[2][i][2]][1] > motion.cameraY + motion.height || sprites[2][i][1] < motion.cameraY)
continue;
// Pictures 10 to 15 of stage type 0 alternate between picture and picture+1.
if(stageTypes[currentLevel][2] == 0 && sprites[2][i][2] >= 10 && sprites[2][i][2] <= 15)
{
// Keeps the shared animFrame at 0 or 1 so that the index stays inside the pair.
animFrame%= 2;
if(sprites[2][i][3] != 0)
drawRotatedSprite(dg, images[2][sprites[2][i][2] + animFrame], sprites[2][i][0], sprites[2][i][1], sprites[2][i][6], sprites[2][i][3], -motion.cameraX, -motion.cameraY);
else
drawSprite(g, images[2][sprites[2][i][2] + animFrame], sprites[2][i][0], sprites[2][i][1], Graphics.BOTTOM|Graphics.LEFT, -motion.cameraX, -motion.cameraY);
}
else if(sprites[2][i][3] != 0)
drawRotatedSprite(dg, images[2][sprites[2][i][2]], sprites[2][i][0], sprites[2][i][1], sprites[2][i][6], sprites[2][i][3], -motion.cameraX, -motion.cameraY);
else
drawSprite(g, images[2][sprites[2][i][2]], sprites[2][i][0], sprites[2][i][1], Graphics.BOTTOM|Graphics.LEFT, -motion.cameraX, -motion.cameraY);
}
}
}

if(renderPass == 4)
{//画2NPC
for (int i = 0; i < sprites[4].length; i++)
{
// Pictures 16 and 17 of layer 4 are never drawn here.
if(sprites[4][i][2] == 16 || sprites[4][i][2] == 17 || sprites[4][i][5] != 0)
continue;
// Picture 12 with a non-zero type shows only for the current dialog task: tasks 0 and 1 need type
// task+1, task 2 needs type 3 or 4, task 3 needs type 3 or 5 and up, and any other task hides it.
if(sprites[4][i][2] == 12 && sprites[4][i][4] != 0)
{
switch(game.dialog.activeTask)
{
case 0:
case 1:
if(sprites[4][i][4] != game.dialog.activeTask + 1 || sprites[4][i][0] + spriteSizes[4][sprites[4][i][2]][0] < motion.cameraX || sprites[4][i][0] > motion.cameraX + motion.width || sprites[4][i][1] - spriteSizes[4][sprites[4][i][2]][1] > motion.cameraY + motion.height || sprites[4][i][1] < motion.cameraY)
continue;
if(sprites[4][i][3] != 0)
drawRotatedSprite(dg, images[4][sprites[4][i][2]], sprites[4][i][0], sprites[4][i][1], sprites[4][i][6], sprites[4][i][3], -motion.cameraX, -motion.cameraY);
else
drawSprite(g, images[4][sprites[4][i][2]], sprites[4][i][0], sprites[4][i][1], Graphics.BOTTOM|Graphics.LEFT, -motion.cameraX, -motion.cameraY);
continue;

case 2:
if(sprites[4][i][4] < 3 || sprites[4][i][4] > 4 || sprites[4][i][0] + spriteSizes[4][sprites[4][i][2]][0] < motion.cameraX || sprites[4][i][0] > motion.cameraX + motion.width || sprites[4][i][1] - spriteSizes[4][sprites[4][i][2]][1] > motion.cameraY + motion.height || sprites[4][i][1] < motion.cameraY)
continue;
if(sprites[4][i][3] != 0)
drawRotatedSprite(dg, images[4][sprites[4][i][2]], sprites[4][i][0], sprites[4][i][1], sprites[4][i][6], sprites[4][i][3], -motion.cameraX, -motion.cameraY);
else
drawSprite(g, images[4][sprites[4][i][2]], sprites[4][i][0], sprites[4][i][1], Graphics.BOTTOM|Graphics.LEFT, -motion.cameraX, -motion.cameraY);
continue;

case 3:
if((sprites[4][i][4] != 3 && sprites[4][i][4] < 5) || sprites[4][i][0] + spriteSizes[4][sprites[4][i][2]][0] < motion.cameraX || sprites[4][i][0] > motion.cameraX + motion.width || sprites[4][i][1] - spriteSizes[4][sprites[4][i][2]][1] > motion.cameraY + motion.height || sprites[4][i][1] < motion.cameraY)
continue;
if(sprites[4][i][3] != 0)
drawRotatedSprite(dg, images[4][sprites[4][i][2]], sprites[4][i][0], sprites[4][i][1], sprites[4][i][6], sprites[4][i][3], -motion.cameraX, -motion.cameraY);
else
drawSprite(g, images[4][sprites[4][i][2]], sprites[4][i][0], sprites[4][i][1], Graphics.BOTTOM|Graphics.LEFT, -motion.cameraX, -motion.cameraY);
continue;

default:
continue;
}
            }

else if(sprites[4][i][0] + spriteSizes[4][sprites[4][i][2]][0] < motion.cameraX || sprites[4][i][0] > motion.cameraX + motion.width || ((sprites[4][i][1] - spriteSizes[4][sprites[4][i][2]][1]) > motion.cameraY + motion.height || sprites[4][i][1] < motion.cameraY) && (!overlay || scrollOffset == 0))
continue;
            // In the culling test above, && binds tighter than ||, so horizontal culling always
            // applies but vertical culling applies only when overlay is off or scrollOffset is 0.
            // With overlay off, only pictures below 27 draw; with overlay on, only pictures 27 and
            // up draw, animated and shifted by scrollOffset.
            if(!overlay)
{
if(sprites[4][i][2] < 27)
if(sprites[4][i][3] != 0)
drawRotatedSprite(dg, images[4][sprites[4][i][2]], sprites[4][i][0], sprites[4][i][1], sprites[4][i][6], sprites[4][i][3], -motion.cameraX, -motion.cameraY);
else
drawSprite(g, images[4][sprites[4][i][2]], sprites[4][i][0], sprites[4][i][1], Graphics.BOTTOM|Graphics.LEFT, -motion.cameraX, -motion.cameraY);
                }
else if(sprites[4][i][2] >= 27)
{
// Folds the shared frameCounter into 0 to 5, so the frames are 27 to 32, within the 33 layer-4
// images.
frameCounter%= 6;
if(sprites[4][i][3] != 0)
drawRotatedSprite(dg, images[4][27 + frameCounter], sprites[4][i][0], sprites[4][i][1], sprites[4][i][6], sprites[4][i][3], -motion.cameraX, -motion.cameraY + scrollOffset);
else
drawSprite(g, images[4][27 + frameCounter], sprites[4][i][0], sprites[4][i][1], Graphics.BOTTOM|Graphics.LEFT, -motion.cameraX, -motion.cameraY + scrollOffset);
}
}
     }

if(renderPass == 3)
{//画SOLiD
// In overlay mode the scanned rows move with scrollOffset.
if(overlay)
verticalShift = scrollOffset;
else
verticalShift = 0;
// Scans one extra column on the left. For example, cameraX=40 and width=176 cover columns 1 to 13,
// and rows run from the bottom of the view upward.
for (int tx = motion.cameraX / 16 - 1; tx < (motion.cameraX + motion.width) / 16 + 1; tx++)
   for (int ty = (motion.cameraY + motion.height - verticalShift) / 16; ty >= (motion.cameraY - verticalShift) / 16; ty--)
{
// Skips cells outside the grid, cells with the hidden flag set and empty cells.
if(tx < 0 || tx >= columns || ty < 0 || ty >= rows || tiles[tx][ty][2] != 0 || tiles[tx][ty][0] == -1)
continue;
            if(!overlay)
             {
// Normal mode draws every tile except stage type 2 pictures 11 to 22, which are drawn only in
// overlay mode.
if(stageTypes[currentLevel][3] != 2 || tiles[tx][ty][0] < 11 || tiles[tx][ty][0] > 22)
if(stageTypes[currentLevel][3] == 3 && tiles[tx][ty][0] <= 8)
{
// Rotated tiles use anchor 0, which MIDP treats as TOP|LEFT. Unrotated ones are bottom-anchored
// with 16 added to y, which puts the tile's top at ty*16. Stage type 3 pictures 0 to 8 sit 3
// pixels higher when rotated.
if(tiles[tx][ty][1] != 0)
drawRotatedSprite(dg, images[3][tiles[tx][ty][0]], tx << 4, (ty << 4) - 3, 0, tiles[tx][ty][1], -motion.cameraX, -motion.cameraY);
else
drawSprite(g, images[3][tiles[tx][ty][0]], tx << 4, ty << 4, Graphics.BOTTOM|Graphics.LEFT, -motion.cameraX, -motion.cameraY + 16);
}
else
{
if(tiles[tx][ty][1] != 0)
drawRotatedSprite(dg, images[3][tiles[tx][ty][0]], tx << 4, ty << 4, 0, tiles[tx][ty][1], -motion.cameraX, -motion.cameraY);
else
drawSprite(g, images[3][tiles[tx][ty][0]], tx << 4, ty << 4, Graphics.BOTTOM|Graphics.LEFT, -motion.cameraX, -motion.cameraY + 16);
}
}
else
if(stageTypes[currentLevel][3] == 2 && tiles[tx][ty][0] >= 11 && tiles[tx][ty][0] <= 22)
{
// Folds the shared tickCounter into 0 to 2, so each animated tile cycles through three consecutive
// pictures.
tickCounter%= 3;
if(tiles[tx][ty][1] != 0)
drawRotatedSprite(dg, images[3][tiles[tx][ty][0] + tickCounter], tx << 4, ty << 4, 0, tiles[tx][ty][1], -motion.cameraX, -motion.cameraY + scrollOffset);
else
drawSprite(g, images[3][tiles[tx][ty][0] + tickCounter], tx << 4, ty << 4, Graphics.BOTTOM|Graphics.LEFT, -motion.cameraX, -motion.cameraY + 16 + scrollOffset);
}
}
        }
}

/**
 * A null image is skipped, so image slots that were never loaded draw nothing.
 */
private static void drawSprite(Graphics g, Image img, int x, int y, int anchor, int offsetX, int offsetY)
{
if(null != img)
{
g.drawImage(img, (x + offsetX), (y + offsetY), anchor);
}
}

/**
 * Same as drawSprite, but passes the flip or rotation flags to DirectGraphics.
 */
private static void drawRotatedSprite(DirectGraphics dg, Image img, int x, int y, int anchor, int rotationFlags, int offsetX, int offsetY)
{
if(null != img)
dg.drawImage(img, x + offsetX, y + offsetY, anchor, rotationFlags);
}

/**
 * Clears every table, so the next loadLevel reads the map again and the next loadImages reloads
 * the images.
 */
public final void releaseResources()
{
images = null;
propSpawns = null;
tiles = null;
tileGroups = null;
actorSpawns = null;
images = null;
sprites = null;
spriteSizes = null;
actors = null;
}
}
