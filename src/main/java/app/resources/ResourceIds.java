/*
 * Holds two kinds of fixed data: small int constants meant to be used as positions, and int arrays
 * whose entries those positions select. Nothing here is computed, and no member holds any state
 * beyond its initial value. Reading array[index] with one of the constants yields the entry at
 * that slot. The only link between an index name and an array is the number itself. So inserting,
 * removing or reordering an entry in an array moves every later entry and changes what each index
 * reads. Every member is static, so all callers share the same constants and the same array
 * objects.
 */
package app.resources;

/**
 * Attribute index constants and the attribute id arrays they index into,
 * used when reading styled attributes.
 */
public final class ResourceIds {
	/**
	 * Each idN is a static final int set from a literal, which makes it a compile-time constant.
	 * The Java compiler copies the number into every class that reads it, so a changed value
	 * reaches those classes only after they are recompiled as well.
	 */
	public final static int id1 = 1;
	/**
	 * A name does not pin down one array or slot. id2 and id7 both hold 2, so either name reads
	 * the third entry (index 2) of whatever array it is used with; with idArray1 that entry is
	 * 2130968657.
	 */
	public final static int id2 = 2;
	public final static int id3 = 3;
	public final static int id4 = 4;
	/**
	 * Every few names from here a value one higher than the last appears: 40 at id5, 41 at id11,
	 * 42 at id16, 43 at id22. An index of 40 is only in range for an array of at least 41 entries.
	 * With a shorter array the read throws ArrayIndexOutOfBoundsException.
	 */
	public final static int id5 = 40;
	/**
	 * Zero reads the first entry. Every array below has one except idArray4, whose length is zero.
	 */
	public final static int id6 = 0;
	public final static int id7 = 2;
	public final static int id8 = 4;
	public final static int id9 = 0;
	public final static int id10 = 5;
	public final static int id11 = 41;
	public final static int id12 = 1;
	public final static int id13 = 6;
	public final static int id14 = 1;
	public final static int id15 = 6;
	public final static int id16 = 42;
	public final static int id17 = 2;
	/**
	 * id6, id9 and id18 all hold 0. Equal values behave identically at run time even though the
	 * names differ.
	 */
	public final static int id18 = 0;
	public final static int id19 = 7;
	public final static int id20 = 2;
	public final static int id21 = 7;
	public final static int id22 = 43;
	public final static int id23 = 0;
	public final static int id24 = 3;
	public final static int id25 = 1;
	public final static int id26 = 8;
	public final static int id27 = 3;
	public final static int id28 = 8;
	public final static int id29 = 44;
	public final static int id30 = 1;
	public final static int id31 = 4;
	public final static int id32 = 9;
	public final static int id33 = 4;
	public final static int id34 = 9;
	public final static int id35 = 45;
	public final static int id36 = 2;
	public final static int id37 = 5;
	public final static int id38 = 0;
	public final static int id39 = 0;
	public final static int id40 = 10;
	public final static int id41 = 46;
	public final static int id42 = 3;
	public final static int id43 = 6;
	public final static int id44 = 1;
	public final static int id45 = 0;
	public final static int id46 = 12;
	public final static int id47 = 47;
	public final static int id48 = 4;
	public final static int id49 = 7;
	public final static int id50 = 2;
	public final static int id51 = 1;
	public final static int id52 = 14;
	public final static int id53 = 48;
	public final static int id54 = 5;
	public final static int id55 = 8;
	public final static int id56 = 2;
	public final static int id57 = 49;
	public final static int id58 = 6;
	public final static int id59 = 9;
	public final static int id60 = 3;
	public final static int id61 = 0;
	public final static int id62 = 50;
	public final static int id63 = 7;
	public final static int id64 = 10;
	public final static int id65 = 4;
	public final static int id66 = 0;
	public final static int id67 = 51;
	public final static int id68 = 8;
	public final static int id69 = 11;
	public final static int id70 = 5;
	public final static int id71 = 0;
	public final static int id72 = 52;
	public final static int id73 = 9;
	public final static int id74 = 12;
	public final static int id75 = 6;
	public final static int id76 = 0;
	public final static int id77 = 1;
	public final static int id78 = 53;
	public final static int id79 = 10;
	public final static int id80 = 13;
	public final static int id81 = 7;
	public final static int id82 = 2;
	public final static int id83 = 54;
	public final static int id84 = 11;
	public final static int id85 = 14;
	public final static int id86 = 8;
	public final static int id87 = 3;
	public final static int id88 = 55;
	public final static int id89 = 15;
	public final static int id90 = 0;
	public final static int id91 = 9;
	public final static int id92 = 0;
	public final static int id93 = 4;
	public final static int id94 = 56;
	public final static int id95 = 1;
	public final static int id96 = 16;
	public final static int id97 = 1;
	public final static int id98 = 1;
	public final static int id99 = 5;
	/**
	 * The rising run goes from 56 at id94 to 59 here, then continues 60, 61, 62 up to 66 at id152.
	 */
	public final static int id100 = 59;
	public final static int id101 = 2;
	public final static int id102 = 17;
	public final static int id103 = 0;
	public final static int id104 = 2;
	public final static int id105 = 6;
	public final static int id106 = 60;
	public final static int id107 = 3;
	public final static int id108 = 18;
	public final static int id109 = 1;
	public final static int id110 = 0;
	public final static int id111 = 3;
	public final static int id112 = 7;
	public final static int id113 = 61;
	public final static int id114 = 4;
	public final static int id115 = 19;
	public final static int id116 = 2;
	public final static int id117 = 1;
	public final static int id118 = 4;
	public final static int id119 = 8;
	public final static int id120 = 62;
	public final static int id121 = 5;
	public final static int id122 = 20;
	public final static int id123 = 3;
	public final static int id124 = 2;
	public final static int id125 = 5;
	public final static int id126 = 9;
	public final static int id127 = 63;
	public final static int id128 = 6;
	public final static int id129 = 21;
	public final static int id130 = 0;
	public final static int id131 = 4;
	public final static int id132 = 3;
	public final static int id133 = 6;
	public final static int id134 = 10;
	public final static int id135 = 64;
	public final static int id136 = 7;
	public final static int id137 = 22;
	public final static int id138 = 1;
	public final static int id139 = 5;
	public final static int id140 = 4;
	public final static int id141 = 7;
	public final static int id142 = 11;
	public final static int id143 = 65;
	public final static int id144 = 8;
	public final static int id145 = 23;
	public final static int id146 = 0;
	public final static int id147 = 2;
	public final static int id148 = 6;
	public final static int id149 = 5;
	public final static int id150 = 8;
	public final static int id151 = 12;
	/**
	 * 66 is the highest index held by any constant in this class. It is in range only for an array
	 * with 67 or more entries. No constant here is negative, so the lower bound of 0 is never
	 * crossed.
	 */
	public final static int id152 = 66;
	public final static int id153 = 24;
	public final static int id154 = 1;
	public final static int id155 = 7;
	public final static int id156 = 6;
	public final static int id157 = 9;
	public final static int id158 = 13;
	public final static int id159 = 25;
	public final static int id160 = 0;
	public final static int id161 = 11;
	public final static int id162 = 7;
	public final static int id163 = 14;
	public final static int id164 = 0;
	public final static int id165 = 26;
	public final static int id166 = 0;
	public final static int id167 = 1;
	public final static int id168 = 12;
	public final static int id169 = 8;
	public final static int id170 = 15;
	public final static int id171 = 1;
	public final static int id172 = 0;
	public final static int id173 = 27;
	public final static int id174 = 1;
	public final static int id175 = 2;
	public final static int id176 = 9;
	public final static int id177 = 16;
	public final static int id178 = 2;
	public final static int id179 = 1;
	public final static int id180 = 28;
	public final static int id181 = 2;
	public final static int id182 = 3;
	public final static int id183 = 0;
	public final static int id184 = 10;
	public final static int id185 = 17;
	public final static int id186 = 2;
	public final static int id187 = 29;
	public final static int id188 = 3;
	public final static int id189 = 4;
	public final static int id190 = 1;
	public final static int id191 = 11;
	public final static int id192 = 0;
	public final static int id193 = 18;
	public final static int id194 = 3;
	public final static int id195 = 30;
	public final static int id196 = 4;
	public final static int id197 = 5;
	public final static int id198 = 2;
	public final static int id199 = 12;
	public final static int id200 = 1;
	public final static int id201 = 19;
	public final static int id202 = 4;
	public final static int id203 = 31;
	public final static int id204 = 5;
	public final static int id205 = 6;
	public final static int id206 = 13;
	public final static int id207 = 2;
	public final static int id208 = 20;
	public final static int id209 = 5;
	public final static int id210 = 32;
	public final static int id211 = 6;
	public final static int id212 = 7;
	public final static int id213 = 0;
	public final static int id214 = 14;
	public final static int id215 = 3;
	public final static int id216 = 21;
	public final static int id217 = 6;
	public final static int id218 = 33;
	public final static int id219 = 7;
	public final static int id220 = 8;
	public final static int id221 = 1;
	public final static int id222 = 15;
	public final static int id223 = 4;
	public final static int id224 = 22;
	public final static int id225 = 7;
	public final static int id226 = 34;
	public final static int id227 = 8;
	public final static int id228 = 9;
	public final static int id229 = 2;
	public final static int id230 = 16;
	public final static int id231 = 5;
	public final static int id232 = 23;
	public final static int id233 = 8;
	public final static int id234 = 35;
	public final static int id235 = 9;
	public final static int id236 = 10;
	public final static int id237 = 3;
	public final static int id238 = 17;
	public final static int id239 = 6;
	public final static int id240 = 24;
	public final static int id241 = 0;
	public final static int id242 = 9;
	public final static int id243 = 36;
	public final static int id244 = 10;
	public final static int id245 = 11;
	public final static int id246 = 18;
	public final static int id247 = 7;
	public final static int id248 = 25;
	public final static int id249 = 1;
	public final static int id250 = 10;
	public final static int id251 = 37;
	public final static int id252 = 11;
	public final static int id253 = 12;
	public final static int id254 = 0;
	public final static int id255 = 19;
	public final static int id256 = 26;
	public final static int id257 = 2;
	public final static int id258 = 11;
	public final static int id259 = 39;
	public final static int id260 = 12;
	public final static int id261 = 13;
	public final static int id262 = 1;
	public final static int id263 = 20;
	public final static int id264 = 27;
	public final static int id265 = 3;
	public final static int id266 = 12;
	public final static int id267 = 40;
	public final static int id268 = 15;
	public final static int id269 = 14;
	public final static int id270 = 21;
	public final static int id271 = 28;
	public final static int id272 = 4;
	public final static int id273 = 13;
	public final static int id274 = 41;
	public final static int id275 = 16;
	public final static int id276 = 15;
	public final static int id277 = 0;
	public final static int id278 = 22;
	public final static int id279 = 29;
	public final static int id280 = 5;
	public final static int id281 = 14;
	public final static int id282 = 16;
	public final static int id283 = 1;
	public final static int id284 = 23;
	public final static int id285 = 30;
	public final static int id286 = 6;
	public final static int id287 = 15;
	public final static int id288 = 0;
	public final static int id289 = 0;
	public final static int id290 = 19;
	public final static int id291 = 24;
	public final static int id292 = 31;
	public final static int id293 = 7;
	public final static int id294 = 16;
	public final static int id295 = 1;
	public final static int id296 = 20;
	public final static int id297 = 0;
	public final static int id298 = 25;
	public final static int id299 = 32;
	public final static int id300 = 17;
	public final static int id301 = 2;
	public final static int id302 = 0;
	public final static int id303 = 1;
	public final static int id304 = 26;
	public final static int id305 = 33;
	public final static int id306 = 18;
	public final static int id307 = 3;
	public final static int id308 = 1;
	public final static int id309 = 0;
	public final static int id310 = 2;
	public final static int id311 = 27;
	public final static int id312 = 34;
	public final static int id313 = 0;
	public final static int id314 = 19;
	public final static int id315 = 4;
	public final static int id316 = 1;
	public final static int id317 = 30;
	public final static int id318 = 35;
	public final static int id319 = 1;
	public final static int id320 = 20;
	public final static int id321 = 5;
	public final static int id322 = 2;
	public final static int id323 = 0;
	public final static int id324 = 31;
	public final static int id325 = 0;
	public final static int id326 = 36;
	public final static int id327 = 2;
	public final static int id328 = 6;
	public final static int id329 = 1;
	public final static int id330 = 32;
	public final static int id331 = 1;
	public final static int id332 = 37;
	public final static int id333 = 0;
	public final static int id334 = 1;
	public final static int id335 = 2;
	public final static int id336 = 33;
	public final static int id337 = 2;
	public final static int id338 = 38;
	public final static int id339 = 3;
	public final static int id340 = 0;
	public final static int id341 = 1;
	public final static int id342 = 2;
	public final static int id343 = 34;
	public final static int id344 = 3;
	/**
	 * Last index constant. The arrays that follow are the lists these indices read from.
	 */
	public final static int id345 = 39;

    /**
     * 29 entries, so valid indices run from 0 to 28. Index 13 holds 2130969080, while the same
     * value sits at index 3 of idArray5. An index fitted to one of these arrays therefore cannot
     * be reused on the other.
     */
    public static final int[] idArray1 = new int[]{2130968649, 2130968656, 2130968657, 2130968854, 2130968855, 2130968856,
        2130968857, 2130968858, 2130968859, 2130968897, 2130968928, 2130968929, 2130968965, 2130969080, 2130969087,
        2130969094, 2130969095, 2130969099, 2130969118, 2130969147, 2130969272, 2130969377, 2130969436, 2130969456,
        2130969457, 2130969578, 2130969582, 2130969718, 2130969731};
    /**
     * A single entry, so only index 0 is in range. The same value opens idArray40, idArray65 and
     * idArray96. Here final fixes only the array reference: the elements are shared by every class
     * that reads the field, so a write through any of them is seen by all.
     */
    public static final int[] idArray2 = new int[]{16842931};
    /**
     * A single entry, equal to the first entry of idArray25 and to index 11 of idArray35.
     */
    public static final int[] idArray3 = new int[]{16843071};
    /**
     * An empty array with length 0. Reading it at any index, including id6 = 0, throws
     * ArrayIndexOutOfBoundsException, and a loop over it runs zero times.
     */
    public static final int[] idArray4 = new int[]{
    };
    /**
     * Six entries. All but 2130968792 also appear in idArray1 in the same relative order, but at
     * other positions.
     */
    public static final int[] idArray5 = new int[]{2130968649, 2130968656, 2130968792, 2130969080, 2130969582, 2130969731};
    public static final int[] idArray6 = new int[]{2130968993, 2130969124};
    /**
     * Eight entries. The first, 16842994, is also the second entry of idArray121 and of
     * idArray135.
     */
    public static final int[] idArray7 = new int[]{16842994, 2130968710, 2130968711, 2130969261, 2130969262, 2130969372,
        2130969523, 2130969527};
    /**
     * Holds the same six values in the same order as idArray116, yet the two are separate array
     * objects. == between them is false, while java.util.Arrays.equals returns true.
     */
    public static final int[] idArray8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16842960 is index 0 here and index 0 of idArray115. 16843161 is index 1 here but index 0 of
     * idArray10 and idArray117, so an index chosen for one of these lists does not carry over.
     */
    public static final int[] idArray9 = new int[]{16842960, 16843161};
    public static final int[] idArray10 = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * Eight entries. 2130968965 at index 3 is the only entry of idArray43.
     */
    public static final int[] idArray11 = new int[]{16842964, 16843919, 16844096, 2130968965, 2130968994, 2130969251,
        2130969252, 2130969568};
    public static final int[] idArray12 = new int[]{2130969562, 2130969563, 2130969565, 2130969566};
    /**
     * Three consecutive values, so index i holds 2130969247 + i for i from 0 to 2.
     */
    public static final int[] idArray13 = new int[]{2130969247, 2130969248, 2130969249};
    public static final int[] idArray14 = new int[]{16843033, 2130969552, 2130969716, 2130969717};
    public static final int[] idArray15 = new int[]{16843074, 2130969712, 2130969713, 2130969714};
    /**
     * Seven entries opening with 16842804, the same first entry as idArray17, idArray26,
     * idArray81, idArray126 and idArray128.
     */
    public static final int[] idArray16 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * 22 entries. The last two, 2130969631 and 2130969687 at indices 20 and 21, are also the last
     * two of idArray123, where they sit at indices 14 and 15.
     */
    public static final int[] idArray17 = new int[]{16842804, 2130968643, 2130968644, 2130968645, 2130968646, 2130968647,
        2130968944, 2130968945, 2130968946, 2130968947, 2130968949, 2130968950, 2130968951, 2130968952, 2130968969,
        2130969025, 2130969056, 2130969065, 2130969174, 2130969254, 2130969631, 2130969687};
    /**
     * Starts with two small values and then a long increasing run. The final ten entries,
     * 2130969787 through 2130969796, are consecutive.
     */
    public static final int[] idArray18 = new int[]{16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582,
        2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591,
        2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
        2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610,
        2130968611, 2130968616, 2130968619, 2130968620, 2130968621, 2130968622, 2130968642, 2130968685, 2130968703,
        2130968704, 2130968705, 2130968706, 2130968707, 2130968712, 2130968713, 2130968740, 2130968750, 2130968805,
        2130968806, 2130968807, 2130968809, 2130968810, 2130968811, 2130968812, 2130968829, 2130968831, 2130968841,
        2130968869, 2130968917, 2130968922, 2130968923, 2130968931, 2130968936, 2130968956, 2130968957, 2130968961,
        2130968962, 2130968964, 2130969094, 2130969111, 2130969257, 2130969258, 2130969259, 2130969260, 2130969263,
        2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969406,
        2130969407, 2130969408, 2130969435, 2130969437, 2130969464, 2130969466, 2130969467, 2130969468, 2130969492,
        2130969497, 2130969499, 2130969500, 2130969538, 2130969539, 2130969594, 2130969654, 2130969656, 2130969657,
        2130969658, 2130969660, 2130969661, 2130969662, 2130969663, 2130969675, 2130969676, 2130969733, 2130969734,
        2130969736, 2130969737, 2130969772, 2130969787, 2130969788, 2130969789, 2130969790, 2130969791, 2130969792,
        2130969793, 2130969794, 2130969795, 2130969796};
    public static final int[] idArray19 = new int[]{2130968650, 2130968660, 2130968661, 2130968663, 2130968664, 2130968665,
        2130969096, 2130969097, 2130969320, 2130969385, 2130969770, 2130969771};
    public static final int[] idArray20 = new int[]{16843065, 2130969085, 2130969119, 2130969333, 2130969515, 2130969517,
        2130969745, 2130969748, 2130969750};
    /**
     * 12 entries. Its last three values, 2130969399, 2130969401 and 2130969402, also occur side by
     * side in idArray23 and idArray57.
     */
    public static final int[] idArray21 = new int[]{2130968658, 2130968965, 2130969011, 2130969012, 2130969013, 2130969014,
        2130969015, 2130969088, 2130969376, 2130969399, 2130969401, 2130969402};
    public static final int[] idArray22 = new int[]{16843072, 2130969141};
    /**
     * 22 entries. Indices 13 to 19 repeat all seven values of idArray57 in order, so idArray57 at
     * index k matches this array at index k + 13. For example, 2130969399 is at index 3 there and
     * index 16 here.
     */
    public static final int[] idArray23 = new int[]{16843039, 16843040, 16843840, 2130968658, 2130968672, 2130968673,
        2130968674, 2130968675, 2130968676, 2130968678, 2130968679, 2130968680, 2130969072, 2130969277, 2130969278,
        2130969279, 2130969399, 2130969401, 2130969402, 2130969405, 2130969508, 2130969511};
    public static final int[] idArray24 = new int[]{2130968626};
    /**
     * 13 entries. The values at indices 8 to 12 (2130968860, 2130968861, 2130968863, 2130968864,
     * 2130968866) reappear in idArray110 at indices 0, 1, 3, 4 and 6.
     */
    public static final int[] idArray25 = new int[]{16843071, 16843072, 2130968716, 2130968717, 2130968718, 2130968720,
        2130968721, 2130968722, 2130968860, 2130968861, 2130968863, 2130968864, 2130968866};
    /**
     * 2130969508 and 2130969511, the two entries of idArray79, sit next to each other near the end
     * of this list, as they do in several other arrays.
     */
    public static final int[] idArray26 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
        2130968743, 2130968744, 2130968748, 2130968749, 2130968751, 2130968752, 2130968753, 2130968755, 2130968756,
        2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968766, 2130968767, 2130968768, 2130968770,
        2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968981, 2130969086,
        2130969100, 2130969105, 2130969480, 2130969508, 2130969511, 2130969519, 2130969677, 2130969693};
    public static final int[] idArray27 = new int[]{2130968742, 2130968762, 2130968763, 2130968764, 2130969501, 2130969528,
        2130969530};
    public static final int[] idArray28 = new int[]{2130969120, 2130969122, 2130969123};
    public static final int[] idArray29 = new int[]{2130968781, 2130968784};
    /**
     * Three entries. 2130969308 sits at index 1 here and is the only entry of idArray102.
     */
    public static final int[] idArray30 = new int[]{2130968782, 2130969308, 2130969502};
    /**
     * 23 entries, indices 0 to 22. The values at indices 4 to 11 run without a gap from 2130968996
     * to 2130969003.
     */
    public static final int[] idArray31 = new int[]{2130968796, 2130968797, 2130968798, 2130968867, 2130968996, 2130968997,
        2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969010, 2130969067, 2130969323,
        2130969487, 2130969489, 2130969569, 2130969718, 2130969720, 2130969721, 2130969728, 2130969732};
    public static final int[] idArray32 = new int[]{2130969185, 2130969186};
    /**
     * Five entries. The first, 16843173, also begins idArray55 and is the third entry (index 2) of
     * idArray93.
     */
    public static final int[] idArray33 = new int[]{16843173, 16843551, 16844359, 2130968627, 2130969170};
    public static final int[] idArray34 = new int[]{16843015, 2130968708, 2130968714, 2130968715};
    /**
     * idArray38 matches this list through index 12, then inserts 16843189 and 16843190. So
     * 16843551 is at index 13 here but at index 15 there, and later insertions and removals push
     * the two lists further apart.
     */
    public static final int[] idArray35 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
        16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
        16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968631,
        2130968632, 2130968667, 2130968668, 2130968669, 2130968735, 2130968849, 2130968850, 2130968943, 2130969036,
        2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045,
        2130969046, 2130969047, 2130969048, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969075,
        2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
        2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204,
        2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213,
        2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222,
        2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
        2130969232, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241,
        2130969242, 2130969245, 2130969250, 2130969366, 2130969367, 2130969414, 2130969422, 2130969428, 2130969458,
        2130969459, 2130969460, 2130969753, 2130969755, 2130969757, 2130969777};
    /**
     * Unlike idArray35, its leading values include 16842965 to 16842969 and 16844091, 16844092.
     * Positions in the two lists therefore differ from index 1 onward, though both start with
     * 16842948.
     */
    public static final int[] idArray36 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
        16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
        16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968667, 2130968668, 2130968669,
        2130968735, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968846, 2130968849, 2130968850,
        2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044,
        2130969045, 2130969046, 2130969047, 2130969048, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054,
        2130969075, 2130969178, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
        2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202,
        2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211,
        2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220,
        2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229,
        2130969230, 2130969231, 2130969232, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239,
        2130969240, 2130969241, 2130969242, 2130969245, 2130969246, 2130969250};
    public static final int[] idArray37 = new int[]{2130968852, 2130969427};
    public static final int[] idArray38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552,
            16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
            16843770, 16843840, 2130968631, 2130968632, 2130968667, 2130968668, 2130968669, 2130968735, 2130968845,
            2130968849, 2130968850, 2130968915, 2130968943, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040,
            2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969050,
            2130969051, 2130969052, 2130969053, 2130969054, 2130969075, 2130969187, 2130969188, 2130969189, 2130969190,
            2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
            2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969206, 2130969207, 2130969208, 2130969209,
            2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218,
            2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227,
            2130969229, 2130969230, 2130969231, 2130969232, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238,
            2130969239, 2130969240, 2130969241, 2130969242, 2130969245, 2130969250, 2130969366, 2130969367, 2130969414,
            2130969422, 2130969428, 2130969460, 2130969755, 2130969757};
    public static final int[] idArray39 = new int[]{2130969169, 2130969567};
    public static final int[] idArray40 = new int[]{16842931, 2130969182, 2130969183, 2130969184, 2130969233, 2130969243,
        2130969244};
    /**
     * 11 entries. Indices 1 to 6 hold 2130968891 to 2130968896 without a gap. 2130968897 is
     * absent, so index 7 holds 2130968898.
     */
    public static final int[] idArray41 = new int[]{2130968640, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895,
        2130968896, 2130968898, 2130968899, 2130968900, 2130969329};
    public static final int[] idArray42 = new int[]{2130968638, 2130968639, 2130968666, 2130968804, 2130968948, 2130969071,
        2130969537, 2130969700};
    /**
     * A single entry, 2130968965. The same value appears at index 12 of idArray1, 3 of idArray11,
     * 1 of idArray44 and 4 of idArray46.
     */
    public static final int[] idArray43 = new int[]{2130968965};
    public static final int[] idArray44 = new int[]{2130968795, 2130968965, 2130969004, 2130969086, 2130969519, 2130969524};
    /**
     * idArray47 holds only the first of these two entries. Index 0 reads the same value from both
     * arrays, while index 1 exists only here.
     */
    public static final int[] idArray45 = new int[]{2130968670, 2130968671};
    public static final int[] idArray46 = new int[]{16842766, 2130968658, 2130968659, 2130968684, 2130968965, 2130968981,
            2130969016, 2130969017, 2130969086, 2130969098, 2130969322, 2130969454, 2130969480, 2130969508, 2130969511,
            2130969519, 2130969766};
    public static final int[] idArray47 = new int[]{2130968670};
    public static final int[] idArray48 = new int[]{2130969158, 2130969255};
    /**
     * Seven consecutive values, so index i holds 2130969057 + i and index 6 is 2130969063.
     */
    public static final int[] idArray49 = new int[]{2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062,
        2130969063};
    public static final int[] idArray50 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969055, 2130969064,
        2130969065, 2130969066, 2130969762};
    public static final int[] idArray51 = new int[]{16843017, 16843264, 2130969068};
    /**
     * idArray53 is this list without 16842960. So 16842961 is at index 2 here and at index 1
     * there.
     */
    public static final int[] idArray52 = new int[]{16842755, 16842960, 16842961};
    public static final int[] idArray53 = new int[]{16842755, 16842961};
    public static final int[] idArray54 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
        16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] idArray55 = new int[]{16843173, 16844052};
    public static final int[] idArray56 = new int[]{2130968629, 2130968681, 2130968702, 2130968868, 2130968888, 2130969112,
            2130969113, 2130969114, 2130969115, 2130969397, 2130969482, 2130969483, 2130969485, 2130969779};
    public static final int[] idArray57 = new int[]{2130969277, 2130969278, 2130969279, 2130969399, 2130969401, 2130969402,
        2130969405};
    /**
     * 19 entries. Indices 0 to 9 hold the ten consecutive values 16843551 to 16843560, followed by
     * nine more.
     */
    public static final int[] idArray58 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130968890, 2130969070, 2130969366, 2130969368,
            2130969753, 2130969755, 2130969757};
    /**
     * idArray59 and idArray61 both have 21 entries and agree on indices 0 to 15. From index 16
     * they hold 2130969781–2130969785 here and 2130969780–2130969784 there, so the same index
     * reads values that differ by one.
     */
    public static final int[] idArray59 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968890, 2130969070, 2130969366, 2130969368, 2130969755, 2130969757,
            2130969781, 2130969782, 2130969783, 2130969784, 2130969785};
    public static final int[] idArray60 = new int[]{2130968890, 2130968943, 2130969070, 2130969167, 2130969368, 2130969414,
            2130969416, 2130969417, 2130969418, 2130969419, 2130969531, 2130969755};
    public static final int[] idArray61 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968890, 2130969070, 2130969366, 2130969368, 2130969755, 2130969757,
            2130969780, 2130969781, 2130969782, 2130969783, 2130969784};
    public static final int[] idArray62 = new int[]{2130969070, 2130969368, 2130969369, 2130969370, 2130969387, 2130969389,
            2130969390, 2130969759, 2130969760, 2130969761, 2130969774, 2130969775, 2130969776};
    public static final int[] idArray63 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843701, 16843702, 2130968667, 2130968668, 2130968669, 2130968735, 2130968849, 2130968850, 2130969075,
            2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
            2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204,
            2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213,
            2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969222, 2130969223,
            2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232,
            2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242,
            2130969245, 2130969250, 2130969321, 2130969325, 2130969332, 2130969336};
    public static final int[] idArray64 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968929, 2130968934,
            2130969326, 2130969518};
    public static final int[] idArray65 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] idArray66 = new int[]{2130969117, 2130969121};
    public static final int[] idArray67 = new int[]{16843436, 16843437};
    /**
     * Four consecutive values: index i holds 2130968651 + i.
     */
    public static final int[] idArray68 = new int[]{2130968651, 2130968652, 2130968653, 2130968654};
    /**
     * Six consecutive values: index i holds 2130969280 + i, so index 5 is 2130969285.
     */
    public static final int[] idArray69 = new int[]{2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285};
    public static final int[] idArray70 = new int[]{16843296, 2130969525, 2130969526};
    /**
     * 21 entries. Indices 1 to 4 hold 16843191 to 16843194, which are indices 0 to 3 of idArray74,
     * an offset of one.
     */
    public static final int[] idArray71 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968658,
    		2130968659, 2130968876, 2130968965, 2130969099, 2130969101, 2130969102, 2130969103, 2130969106, 2130969107,
    		2130969480, 2130969508, 2130969511, 2130969570, 2130969571};
    /**
     * Three entries. The last two, 2130969501 and 2130969530, also occur in idArray27 at indices 4
     * and 6.
     */
    public static final int[] idArray72 = new int[]{2130968741, 2130969501, 2130969530};
    public static final int[] idArray73 = new int[]{16843277, 2130968903, 2130968904, 2130968905, 2130968906, 2130969383,
    		2130969465, 2130969801, 2130969802, 2130969803};
    public static final int[] idArray74 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969139, 2130969151,
    		2130969152, 2130969159, 2130969160, 2130969164};
    public static final int[] idArray75 = new int[]{16843237, 2130968719, 2130968743, 2130968745, 2130968746, 2130968747,
    		2130968748, 2130969480, 2130969508, 2130969511, 2130969564, 2130969570, 2130969571};
    /**
     * 2130969767 is the last entry here, in idArray78 and in idArray120, at index 2, 1 and 0
     * respectively.
     */
    public static final int[] idArray76 = new int[]{2130968714, 2130968734, 2130969767};
    public static final int[] idArray77 = new int[]{2130968930, 2130968932, 2130968933, 2130968935, 2130969175};
    public static final int[] idArray78 = new int[]{2130968714, 2130969767};
    public static final int[] idArray79 = new int[]{2130969508, 2130969511};
    /**
     * Differs from idArray81 only in its first entry. Indices 1 and 2 read 16844159 and 2130969254
     * from both arrays.
     */
    public static final int[] idArray80 = new int[]{16843958, 16844159, 2130969254};
    public static final int[] idArray81 = new int[]{16842804, 16844159, 2130969254};
    public static final int[] idArray82 = new int[]{2130968783, 2130969168};
    public static final int[] idArray83 = new int[]{2130969273, 2130969275, 2130969376, 2130969579, 2130969719};
    /**
     * Six entries. 16842766, 16842960, 16843156, 16843230 and 16843231 reappear in idArray85 at
     * indices 1, 2, 4, 5 and 6; 16843232 does not appear there.
     */
    public static final int[] idArray84 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] idArray85 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
    		16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968628,
    		2130968853, 2130969106, 2130969107, 2130969386, 2130969516, 2130969739};
    /**
     * Nine entries. Indices 1 to 6 hold the consecutive values 16843052 to 16843057.
     */
    public static final int[] idArray86 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
    		2130969453, 2130969572};
    /**
     * Six consecutive values: index i holds 2130969337 + i.
     */
    public static final int[] idArray87 = new int[]{2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342};
    public static final int[] idArray88 = new int[]{2130968631, 2130968632, 2130968943, 2130969365, 2130969367, 2130969414,
    		2130969458, 2130969459, 2130969460, 2130969755};
    public static final int[] idArray89 = new int[]{2130969388, 2130969391};
    public static final int[] idArray90 = new int[]{2130968635, 2130968889, 2130969178, 2130969343, 2130969366, 2130969520};
    public static final int[] idArray91 = new int[]{2130968907, 2130969179};
    public static final int[] idArray92 = new int[]{2130969628, 2130969629, 2130969630};
    public static final int[] idArray93 = new int[]{16843093, 16843097, 16843173, 2130969276, 2130969508};
    public static final int[] idArray94 = new int[]{2130968658, 2130968965, 2130969137, 2130969138, 2130969143, 2130969144,
            2130969148, 2130969149, 2130969150, 2130969162, 2130969163, 2130969164, 2130969173, 2130969327};
    public static final int[] idArray95 = new int[]{2130969079, 2130969146, 2130969328, 2130969399, 2130969405};
    public static final int[] idArray96 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968687, 2130968932,
            2130968933, 2130968954, 2130968965, 2130969079, 2130969138, 2130969140, 2130969142, 2130969143, 2130969144,
            2130969145, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157,
            2130969161, 2130969164, 2130969165, 2130969327, 2130969508, 2130969511, 2130969573, 2130969574, 2130969575,
            2130969576, 2130969740};
    /**
     * Uses the short array initializer without new int[], which builds the same kind of int array
     * as the other declarations.
     */
    public static final int[] idArray97 = {2130968780, 2130969626};
    /**
     * 19 entries. Indices 11 to 15 hold the consecutive values 2130969546 to 2130969550.
     */
    public static final int[] idArray98 = new int[]{2130968641, 2130968940, 2130968941, 2130968942, 2130969253, 2130969317,
            2130969324, 2130969371, 2130969381, 2130969393, 2130969481, 2130969546, 2130969547, 2130969548, 2130969549,
            2130969550, 2130969741, 2130969742, 2130969743};
    public static final int[] idArray99 = new int[]{16843126, 16843465, 2130969396};
    public static final int[] idArray100 = new int[]{2130969561};
    public static final int[] idArray101 = new int[]{16842972, 16843551, 2130969221, 2130969366, 2130969777};
    public static final int[] idArray102 = new int[]{2130969308};
    public static final int[] idArray103 = new int[]{2130969334, 2130969769};
    public static final int[] idArray104 = new int[]{2130969398, 2130969404};
    /**
     * 12 entries. Indices 3 to 7 hold the consecutive values 2130969018 to 2130969022.
     */
    public static final int[] idArray105 = new int[]{16842948, 16842987, 16842993, 2130969018, 2130969019, 2130969020,
            2130969021, 2130969022, 2130969181, 2130969479, 2130969536, 2130969553};
    public static final int[] idArray106 = new int[]{2130969127};
    public static final int[] idArray107 = new int[]{2130968677};
    public static final int[] idArray108 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968785, 2130968844,
            2130968909, 2130969073, 2130969108, 2130969177, 2130969461, 2130969462, 2130969490, 2130969491, 2130969577,
            2130969586, 2130969778};
    /**
     * Ten entries covering 2130968871 to 2130968881 except 2130968876. Up to index 4 each entry is
     * 2130968871 + index, and from index 5 on it is 2130968872 + index.
     */
    public static final int[] idArray109 = new int[]{2130968871, 2130968872, 2130968873, 2130968874, 2130968875, 2130968877,
            2130968878, 2130968879, 2130968880, 2130968881};
    /**
     * 11 entries. Indices 0 to 6 hold the consecutive values 2130968860 to 2130968866, followed by
     * four more.
     */
    public static final int[] idArray110 = new int[]{2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865,
            2130968866, 2130969508, 2130969511, 2130969570, 2130969571};
    public static final int[] idArray111 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969076, 2130969077,
    		2130969171, 2130969172, 2130969701, 2130969702, 2130969703, 2130969704, 2130969705, 2130969709, 2130969710,
    		2130969711, 2130969715, 2130969745, 2130969746, 2130969747, 2130969749};
    /**
     * Three consecutive values: index i holds 2130969533 + i.
     */
    public static final int[] idArray112 = new int[]{2130969533, 2130969534, 2130969535};
    public static final int[] idArray113 = new int[]{16843039, 2130968613, 2130968633, 2130968655, 2130968658, 2130968659,
            2130968965, 2130969318};
    public static final int[] idArray114 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969436};
    public static final int[] idArray115 = new int[]{16842960, 2130968851};
    /**
     * A separate object from idArray8 with the same contents, so writing an element of one leaves
     * the other unchanged.
     */
    public static final int[] idArray116 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] idArray117 = new int[]{16843161};
    public static final int[] idArray118 = new int[]{2130968910};
    public static final int[] idArray119 = new int[]{16843044, 16843045, 16843074, 2130969522, 2130969545, 2130969590,
            2130969591, 2130969595, 2130969706, 2130969707, 2130969708, 2130969744, 2130969751, 2130969752};
    public static final int[] idArray120 = new int[]{2130969767};
    public static final int[] idArray121 = new int[]{16842754, 16842994, 16843087};
    /**
     * 26 entries drawn from 2130969598 to 2130969625, with 2130969620 and 2130969622 absent. Index
     * i equals 2130969598 + i only up to index 21; index 22 holds 2130969621 and index 25 holds
     * 2130969625.
     */
    public static final int[] idArray122 = new int[]{2130969598, 2130969599, 2130969600, 2130969601, 2130969602, 2130969603,
            2130969604, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609, 2130969610, 2130969611, 2130969612,
            2130969613, 2130969614, 2130969615, 2130969616, 2130969617, 2130969618, 2130969619, 2130969621, 2130969623,
            2130969624, 2130969625};
    /**
     * 16 entries. Its first twelve values are all below the app-range values that follow them,
     * which start at index 12 with 2130969056.
     */
    public static final int[] idArray123 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
        16843106, 16843107, 16843108, 16843692, 16844165, 2130969056, 2130969065, 2130969631, 2130969687};
    public static final int[] idArray124 = new int[]{2130969682};
	/**
	 * A long list. Indices 7 to 17 hold the eleven consecutive values 2130968691 to 2130968701,
	 * following seven smaller leading values.
	 */
	public static final int[] idArray125 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
	        2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699,
	        2130968700, 2130968701, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968973,
	        2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130968985, 2130968986, 2130968987, 2130968988,
	        2130968989, 2130968990, 2130968991, 2130968995, 2130969081, 2130969082, 2130969083, 2130969084, 2130969090,
	        2130969091, 2130969092, 2130969093, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969424,
	        2130969425, 2130969426, 2130969450, 2130969451, 2130969452, 2130969508, 2130969511, 2130969556, 2130969557,
	        2130969558, 2130969559, 2130969560, 2130969583, 2130969584, 2130969585};
	public static final int[] idArray126= new int[]{16842804, 2130968979, 2130968980};
	/**
	 * 30 entries. Indices 5 to 10 hold 2130968854 to 2130968859, the same six values idArray1
	 * holds at indices 3 to 8.
	 */
	public static final int[] idArray127 = new int[]{16842927, 16843072, 2130968709, 2130968793, 2130968794, 2130968854,
	        2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130969272, 2130969274, 2130969319, 2130969327,
	        2130969374, 2130969375, 2130969436, 2130969578, 2130969580, 2130969581, 2130969718, 2130969722, 2130969723,
	        2130969724, 2130969725, 2130969726, 2130969727, 2130969729, 2130969730};
	public static final int[] idArray128 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
	        2130968658};
	/**
	 * 12 entries. Compared with idArray58 it starts at 16843552 instead of 16843551, so each
	 * shared leading value sits one index earlier here.
	 */
	public static final int[] idArray129 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
	        16843559, 16843560, 16843770, 16843840, 2130969753};
	public static final int[] idArray130 = new int[]{16842960, 2130968648, 2130968847, 2130968848, 2130968959, 2130969179,
	        2130969363, 2130969414, 2130969554, 2130969754, 2130969756};
	/**
	 * Five entries. 2130968851 is also the second entry of idArray115, and indices 1 to 4 hold the
	 * consecutive values 2130969474 to 2130969477.
	 */
	public static final int[] idArray131 = new int[]{2130968851, 2130969474, 2130969475, 2130969476, 2130969477};
	public static final int[] idArray132 = new int[]{16842752, 16842970, 2130969400, 2130969403, 2130969698};
	/**
	 * Three entries. 2130968658 and 2130968659 are also adjacent in idArray46 (indices 1 and 2)
	 * and idArray71 (indices 6 and 7).
	 */
	public static final int[] idArray133 = new int[]{16842964, 2130968658, 2130968659};
	/**
	 * A single entry, 16842948, which is also index 0 of idArray35, idArray36, idArray38,
	 * idArray63 and idArray105.
	 */
	public static final int[] idArray134 = new int[]{16842948};
	/**
	 * Three entries. 16842994 at index 1 matches the second entry of idArray121, and 16842995
	 * follows it directly.
	 */
	public static final int[] idArray135 = new int[]{16842960, 16842994, 16842995};
}
