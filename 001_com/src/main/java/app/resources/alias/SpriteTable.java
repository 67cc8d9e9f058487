/*
 * Fills the shared SpriteAtlas.regions table with sub-rectangles of packed drawable atlases, keyed
 * by image id. A lookup by id then tells which drawable to draw from and where inside it.
 * registerBaseSprites writes a fixed set from four atlases on every call. registerLazySprites
 * writes one larger 48-pixel grid once, guarded by a static flag. The two sets use disjoint id
 * ranges, so they can be registered in either order without one overwriting the other, and every
 * effect lands in SpriteAtlas.regions rather than in this class.
 */
package app.resources.alias;

import com.tencent.mtt.base.res.SpriteAtlas;
import com.tencent.xiafan.ResourceIds;

/**
 * Used only through its static members; no per-instance data is kept here.
 */
public final class SpriteTable {
    /**
     * registerLazySprites sets this before writing its entries, so later calls return at once.
     * Because it is public and never reset here, other code that sets it to true first keeps the
     * lazy entries from ever being written, and setting it back to false lets them be put again.
     */
    public static boolean lazySpritesRegistered = false;

    // Each entry maps an image id to {atlas drawable, x, y, width, height}.
    public static void registerBaseSprites() {
        // The first 18 atlasTiles72 entries are whole 72x72 cells at multiples of 72, reaching x
        // 288 and y 216, so the sheet is at least 360 wide. For example, 37037553 sits at column
        // 72/72=1 and row 144/72=2.
        SpriteAtlas.regions.put(37037544, new int[]{ResourceIds.Drawable2.atlasTiles72, 0, 0, 72, 72});
        SpriteAtlas.regions.put(37037545, new int[]{ResourceIds.Drawable2.atlasTiles72, 0, 72, 72, 72});
        SpriteAtlas.regions.put(37037546, new int[]{ResourceIds.Drawable2.atlasTiles72, 0, 144, 72, 72});
        SpriteAtlas.regions.put(37037547, new int[]{ResourceIds.Drawable2.atlasTiles72, 0, 216, 72, 72});
        SpriteAtlas.regions.put(37037548, new int[]{ResourceIds.Drawable2.atlasTiles72, 72, 0, 72, 72});
        SpriteAtlas.regions.put(37037549, new int[]{ResourceIds.Drawable2.atlasTiles72, 144, 0, 72, 72});
        SpriteAtlas.regions.put(37037550, new int[]{ResourceIds.Drawable2.atlasTiles72, 216, 0, 72, 72});
        SpriteAtlas.regions.put(37037551, new int[]{ResourceIds.Drawable2.atlasTiles72, 288, 0, 72, 72});
        SpriteAtlas.regions.put(37037552, new int[]{ResourceIds.Drawable2.atlasTiles72, 72, 72, 72, 72});
        SpriteAtlas.regions.put(37037553, new int[]{ResourceIds.Drawable2.atlasTiles72, 72, 144, 72, 72});
        SpriteAtlas.regions.put(37037554, new int[]{ResourceIds.Drawable2.atlasTiles72, 72, 216, 72, 72});
        SpriteAtlas.regions.put(37037555, new int[]{ResourceIds.Drawable2.atlasTiles72, 144, 72, 72, 72});
        SpriteAtlas.regions.put(37037556, new int[]{ResourceIds.Drawable2.atlasTiles72, 216, 72, 72, 72});
        SpriteAtlas.regions.put(37037557, new int[]{ResourceIds.Drawable2.atlasTiles72, 288, 72, 72, 72});
        SpriteAtlas.regions.put(37037558, new int[]{ResourceIds.Drawable2.atlasTiles72, 144, 144, 72, 72});
        SpriteAtlas.regions.put(37037559, new int[]{ResourceIds.Drawable2.atlasTiles72, 144, 216, 72, 72});
        SpriteAtlas.regions.put(37037560, new int[]{ResourceIds.Drawable2.atlasTiles72, 216, 144, 72, 72});
        SpriteAtlas.regions.put(37037561, new int[]{ResourceIds.Drawable2.atlasTiles72, 288, 144, 72, 72});
        // The last three atlasTiles72 entries are smaller and packed into the corner starting at
        // (216,216). The 48x48 region ends at 264, which is where the 46x46 region starts below it
        // and the 45x45 region starts to its right, so the sheet reaches at least y 310 (264+46).
        // Callers must read width and height from each array instead of assuming 72.
        SpriteAtlas.regions.put(37037562, new int[]{ResourceIds.Drawable2.atlasTiles72, 216, 216, 48, 48});
        SpriteAtlas.regions.put(37037563, new int[]{ResourceIds.Drawable2.atlasTiles72, 216, 264, 46, 46});
        SpriteAtlas.regions.put(37037564, new int[]{ResourceIds.Drawable2.atlasTiles72, 264, 216, 45, 45});
        // Three 144x144 cells stacked vertically at y 0, 144 and 288, so this atlas spans at least
        // 144 by 432.
        SpriteAtlas.regions.put(38067452, new int[]{ResourceIds.Drawable2.atlasColumn144, 0, 0, 144, 144});
        SpriteAtlas.regions.put(38067453, new int[]{ResourceIds.Drawable2.atlasColumn144, 0, 144, 144, 144});
        SpriteAtlas.regions.put(38067454, new int[]{ResourceIds.Drawable2.atlasColumn144, 0, 288, 144, 144});
        // Six 144x144 cells side by side at x = 144*k for k from 0 to 5, spanning 864 wide. The
        // ids are not in x order: 38060515 is the third cell (x 288) and 38060512 the last (x
        // 720), so the position must come from this table, not from the id's last digit.
        SpriteAtlas.regions.put(38060510, new int[]{ResourceIds.Drawable2.atlasRow144, 0, 0, 144, 144});
        SpriteAtlas.regions.put(38060511, new int[]{ResourceIds.Drawable2.atlasRow144, 144, 0, 144, 144});
        SpriteAtlas.regions.put(38060515, new int[]{ResourceIds.Drawable2.atlasRow144, 288, 0, 144, 144});
        SpriteAtlas.regions.put(38060513, new int[]{ResourceIds.Drawable2.atlasRow144, 432, 0, 144, 144});
        SpriteAtlas.regions.put(38060514, new int[]{ResourceIds.Drawable2.atlasRow144, 576, 0, 144, 144});
        SpriteAtlas.regions.put(38060512, new int[]{ResourceIds.Drawable2.atlasRow144, 720, 0, 144, 144});
        // Five cells of an 84-pixel grid; (168,84) is not registered. The grid used is therefore
        // at least 252 by 168.
        SpriteAtlas.regions.put(37957685, new int[]{ResourceIds.Drawable2.atlasTiles84, 0, 0, 84, 84});
        SpriteAtlas.regions.put(37957686, new int[]{ResourceIds.Drawable2.atlasTiles84, 0, 84, 84, 84});
        SpriteAtlas.regions.put(37957687, new int[]{ResourceIds.Drawable2.atlasTiles84, 84, 0, 84, 84});
        SpriteAtlas.regions.put(37957688, new int[]{ResourceIds.Drawable2.atlasTiles84, 168, 0, 84, 84});
        SpriteAtlas.regions.put(37957689, new int[]{ResourceIds.Drawable2.atlasTiles84, 84, 84, 84, 84});
    }

    /**
     * Registers 100 regions of a 48x48 grid that is 4 cells wide (x 0 to 144) and 25 rows tall (y
     * 0 to 1152), so the atlas spans at least 192 by 1200. Until this runs, this class has put
     * none of the 353xxxxx ids, so lookups of them depend on it being called first.
     */
    public static void registerLazySprites() {
        if (!lazySpritesRegistered) {
            // The flag is set before the writes, not after, so a call that arrives again while the
            // puts are still running also returns immediately.
            lazySpritesRegistered = true;
            // Rows y 0 through 1008 follow a fixed pattern: offset = id - 35301443, column =
            // offset % 4, row = offset / 4, x = 48*column, y = 48*row.
            SpriteAtlas.regions.put(35301443, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 0, 48, 48});
            SpriteAtlas.regions.put(35301444, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 0, 48, 48});
            SpriteAtlas.regions.put(35301445, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 0, 48, 48});
            SpriteAtlas.regions.put(35301446, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 0, 48, 48});
            SpriteAtlas.regions.put(35301447, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 48, 48, 48});
            SpriteAtlas.regions.put(35301448, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 48, 48, 48});
            SpriteAtlas.regions.put(35301449, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 48, 48, 48});
            SpriteAtlas.regions.put(35301450, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 48, 48, 48});
            SpriteAtlas.regions.put(35301451, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 96, 48, 48});
            SpriteAtlas.regions.put(35301452, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 96, 48, 48});
            SpriteAtlas.regions.put(35301453, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 96, 48, 48});
            SpriteAtlas.regions.put(35301454, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 96, 48, 48});
            SpriteAtlas.regions.put(35301455, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 144, 48, 48});
            SpriteAtlas.regions.put(35301456, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 144, 48, 48});
            SpriteAtlas.regions.put(35301457, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 144, 48, 48});
            // Example: 35301458 has offset 15, giving column 15%4=3 and row 15/4=3, hence x 144
            // and y 144 as written here.
            SpriteAtlas.regions.put(35301458, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 144, 48, 48});
            SpriteAtlas.regions.put(35301459, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 192, 48, 48});
            SpriteAtlas.regions.put(35301460, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 192, 48, 48});
            SpriteAtlas.regions.put(35301461, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 192, 48, 48});
            SpriteAtlas.regions.put(35301462, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 192, 48, 48});
            SpriteAtlas.regions.put(35301463, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 240, 48, 48});
            SpriteAtlas.regions.put(35301464, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 240, 48, 48});
            SpriteAtlas.regions.put(35301465, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 240, 48, 48});
            SpriteAtlas.regions.put(35301466, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 240, 48, 48});
            SpriteAtlas.regions.put(35301467, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 288, 48, 48});
            SpriteAtlas.regions.put(35301468, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 288, 48, 48});
            SpriteAtlas.regions.put(35301469, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 288, 48, 48});
            SpriteAtlas.regions.put(35301470, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 288, 48, 48});
            SpriteAtlas.regions.put(35301471, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 336, 48, 48});
            SpriteAtlas.regions.put(35301472, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 336, 48, 48});
            SpriteAtlas.regions.put(35301473, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 336, 48, 48});
            SpriteAtlas.regions.put(35301474, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 336, 48, 48});
            SpriteAtlas.regions.put(35301475, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 384, 48, 48});
            SpriteAtlas.regions.put(35301476, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 384, 48, 48});
            SpriteAtlas.regions.put(35301477, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 384, 48, 48});
            SpriteAtlas.regions.put(35301478, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 384, 48, 48});
            SpriteAtlas.regions.put(35301479, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 432, 48, 48});
            SpriteAtlas.regions.put(35301480, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 432, 48, 48});
            SpriteAtlas.regions.put(35301481, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 432, 48, 48});
            SpriteAtlas.regions.put(35301482, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 432, 48, 48});
            SpriteAtlas.regions.put(35301483, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 480, 48, 48});
            SpriteAtlas.regions.put(35301484, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 480, 48, 48});
            SpriteAtlas.regions.put(35301485, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 480, 48, 48});
            SpriteAtlas.regions.put(35301486, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 480, 48, 48});
            SpriteAtlas.regions.put(35301487, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 528, 48, 48});
            SpriteAtlas.regions.put(35301488, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 528, 48, 48});
            SpriteAtlas.regions.put(35301489, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 528, 48, 48});
            SpriteAtlas.regions.put(35301490, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 528, 48, 48});
            SpriteAtlas.regions.put(35301491, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 576, 48, 48});
            SpriteAtlas.regions.put(35301492, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 576, 48, 48});
            SpriteAtlas.regions.put(35301493, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 576, 48, 48});
            SpriteAtlas.regions.put(35301494, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 576, 48, 48});
            SpriteAtlas.regions.put(35301495, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 624, 48, 48});
            SpriteAtlas.regions.put(35301496, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 624, 48, 48});
            SpriteAtlas.regions.put(35301497, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 624, 48, 48});
            SpriteAtlas.regions.put(35301498, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 624, 48, 48});
            SpriteAtlas.regions.put(35301499, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 672, 48, 48});
            SpriteAtlas.regions.put(35301500, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 672, 48, 48});
            SpriteAtlas.regions.put(35301501, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 672, 48, 48});
            SpriteAtlas.regions.put(35301502, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 672, 48, 48});
            SpriteAtlas.regions.put(35301503, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 720, 48, 48});
            SpriteAtlas.regions.put(35301504, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 720, 48, 48});
            SpriteAtlas.regions.put(35301505, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 720, 48, 48});
            SpriteAtlas.regions.put(35301506, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 720, 48, 48});
            SpriteAtlas.regions.put(35301507, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 768, 48, 48});
            SpriteAtlas.regions.put(35301508, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 768, 48, 48});
            SpriteAtlas.regions.put(35301509, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 768, 48, 48});
            SpriteAtlas.regions.put(35301510, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 768, 48, 48});
            SpriteAtlas.regions.put(35301511, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 816, 48, 48});
            SpriteAtlas.regions.put(35301512, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 816, 48, 48});
            SpriteAtlas.regions.put(35301513, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 816, 48, 48});
            SpriteAtlas.regions.put(35301514, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 816, 48, 48});
            SpriteAtlas.regions.put(35301515, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 864, 48, 48});
            SpriteAtlas.regions.put(35301516, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 864, 48, 48});
            SpriteAtlas.regions.put(35301517, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 864, 48, 48});
            SpriteAtlas.regions.put(35301518, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 864, 48, 48});
            SpriteAtlas.regions.put(35301519, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 912, 48, 48});
            SpriteAtlas.regions.put(35301520, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 912, 48, 48});
            SpriteAtlas.regions.put(35301521, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 912, 48, 48});
            SpriteAtlas.regions.put(35301522, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 912, 48, 48});
            SpriteAtlas.regions.put(35301523, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 960, 48, 48});
            SpriteAtlas.regions.put(35301524, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 960, 48, 48});
            SpriteAtlas.regions.put(35301525, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 960, 48, 48});
            SpriteAtlas.regions.put(35301526, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 960, 48, 48});
            // This is the last row that fits the pattern: offset 84 gives column 0 and row 21, so
            // y = 48*21 = 1008.
            SpriteAtlas.regions.put(35301527, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 1008, 48, 48});
            SpriteAtlas.regions.put(35301528, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 1008, 48, 48});
            SpriteAtlas.regions.put(35301529, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 1008, 48, 48});
            SpriteAtlas.regions.put(35301530, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 1008, 48, 48});
            // The final three rows (y 1056, 1104, 1152) break the row-by-row pattern. Ids 35301531
            // to 35301533 fill column 0 top to bottom first, and the rest follow in a mixed order.
            // For example, 35301532 has offset 89, for which the formula gives (48,1056), but it
            // is placed at (0,1104).
            SpriteAtlas.regions.put(35301531, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 1056, 48, 48});
            SpriteAtlas.regions.put(35301532, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 1104, 48, 48});
            SpriteAtlas.regions.put(35301533, new int[]{ResourceIds.Drawable2.atlasTiles48, 0, 1152, 48, 48});
            SpriteAtlas.regions.put(35301534, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 1056, 48, 48});
            SpriteAtlas.regions.put(35301535, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 1056, 48, 48});
            // All 12 cells of these three rows are still covered exactly once: each of x 0, 48, 96
            // and 144 gets y 1056, 1104 and 1152. Only the id-to-cell order differs, so adding an
            // entry here means checking the table rather than extending the formula.
            SpriteAtlas.regions.put(35301536, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 1056, 48, 48});
            SpriteAtlas.regions.put(35301537, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 1104, 48, 48});
            SpriteAtlas.regions.put(35301538, new int[]{ResourceIds.Drawable2.atlasTiles48, 48, 1152, 48, 48});
            SpriteAtlas.regions.put(35301539, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 1104, 48, 48});
            SpriteAtlas.regions.put(35301540, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 1104, 48, 48});
            SpriteAtlas.regions.put(35301541, new int[]{ResourceIds.Drawable2.atlasTiles48, 96, 1152, 48, 48});
            SpriteAtlas.regions.put(35301542, new int[]{ResourceIds.Drawable2.atlasTiles48, 144, 1152, 48, 48});
        }
    }
}
