/*
 * Translates a numeric work catalog id, given as a string, into a pair of a fond id and a new id
 * string, using a fixed table written as one switch expression. Several old ids usually collapse
 * onto one new id. Each table entry also fixes which of the fond ids 16, 17 or 34 the result
 * belongs to. Nothing is stored between calls, so map depends only on its argument. Input that the
 * table does not list, or that is not an integer, ends in an exception rather than a fallback
 * value.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes;

/**
 * Holds only a static nested record and one static method; no instance is ever created or needed.
 */
public class WorkCatalogIdMapping {

	/**
	 * Result of map: fondId is the fond the id is placed in, and newId is the target id kept as
	 * decimal text. As a record it gets equals and hashCode over both components, so lookups of
	 * two ids from the same group compare equal.
	 */
	public static record MappedWorkCatalogId(
		int fondId,
		String newId
	) {
		/**
		 * Package-private convenience used by every table entry. It takes the target id as an int
		 * and stores its decimal text, so 223 becomes "223"; the table can list plain numbers
		 * while callers receive a String.
		 */
		MappedWorkCatalogId(int fondId, int newId) {
			this(fondId, Integer.toString(newId));
		}
	}

	/**
	 * Precondition: workCatalogId must be the decimal text of an id listed below. Anything else
	 * throws instead of returning null, so callers need no null check on the result but must
	 * handle IllegalArgumentException.
	 */
	public static MappedWorkCatalogId map(String workCatalogId) {
		// Integer.parseInt throws NumberFormatException for null, empty, non-numeric or
		// out-of-int-range text. That exception is a subclass of IllegalArgumentException, so one
		// catch covers both it and the default branch. A sign or leading zeros are accepted:
		// "0071" parses to 71 and maps exactly like "71".
		int id = Integer.parseInt(workCatalogId);
		// Each group of labels lists old ids that merge into one target. Java rejects duplicate
		// case labels, so an old id sits in at most one group and its result is unambiguous;
		// adding an id that already appears elsewhere will not compile. The target usually appears
		// among its own labels, such as 71 in the first group, so feeding that result's newId back
		// in returns the same pair.
		return switch (id) {
			// Worked case: "587" parses to 587, matches this group and yields fondId 16 with newId
			// "71"; "2" and "71" produce an equal record.
			case 2, 71, 587 -> new MappedWorkCatalogId(16, 71);
			case 3, 85, 256, 582, 588 -> new MappedWorkCatalogId(16, 256);
			case 4, 124 -> new MappedWorkCatalogId(16, 124);
			case 5, 258 -> new MappedWorkCatalogId(16, 258);
			case 6, 267 -> new MappedWorkCatalogId(16, 267);
			case 7, 123, 223, 585 -> new MappedWorkCatalogId(16, 223);
			case 8, 236 -> new MappedWorkCatalogId(16, 236);
			case 9, 242 -> new MappedWorkCatalogId(16, 242);
			case 10, 225 -> new MappedWorkCatalogId(16, 225);
			case 11, 257 -> new MappedWorkCatalogId(16, 257);
			case 12, 108, 226 -> new MappedWorkCatalogId(16, 226);
			case 13, 117 -> new MappedWorkCatalogId(16, 117);
			case 14, 101 -> new MappedWorkCatalogId(16, 101);
			// Six old ids merge here; for example "180" returns fondId 34 and newId "413".
			// Neighbouring groups switch between fond 16 and fond 34, so the fond comes from each
			// entry and not from the range the id falls in.
			case 15, 64, 139, 179, 180, 413 -> new MappedWorkCatalogId(34, 413);
			case 16, 83, 215, 388 -> new MappedWorkCatalogId(34, 388);
			case 17, 260 -> new MappedWorkCatalogId(16, 260);
			case 18, 265 -> new MappedWorkCatalogId(16, 265);
			case 19, 73, 235 -> new MappedWorkCatalogId(16, 235);
			case 20, 238 -> new MappedWorkCatalogId(16, 238);
			case 21, 119 -> new MappedWorkCatalogId(16, 119);
			case 22, 229 -> new MappedWorkCatalogId(16, 229);
			case 23, 240 -> new MappedWorkCatalogId(16, 240);
			case 24, 239 -> new MappedWorkCatalogId(16, 239);
			case 25, 266 -> new MappedWorkCatalogId(16, 266);
			case 26, 105, 275 -> new MappedWorkCatalogId(16, 105);
			case 27, 255 -> new MappedWorkCatalogId(16, 255);
			case 28, 248 -> new MappedWorkCatalogId(16, 248);
			case 29, 113 -> new MappedWorkCatalogId(16, 113);
			case 30, 268 -> new MappedWorkCatalogId(16, 268);
			case 31, 93, 193, 390 -> new MappedWorkCatalogId(34, 390);
			case 32, 136, 224, 586 -> new MappedWorkCatalogId(16, 224);
			case 33, 106 -> new MappedWorkCatalogId(16, 106);
			case 34, 261 -> new MappedWorkCatalogId(16, 261);
			case 35, 110 -> new MappedWorkCatalogId(16, 110);
			case 36, 246, 355 -> new MappedWorkCatalogId(16, 355);
			case 37, 241 -> new MappedWorkCatalogId(16, 241);
			case 38, 112 -> new MappedWorkCatalogId(16, 112);
			case 39, 259 -> new MappedWorkCatalogId(16, 259);
			case 40, 92, 198, 343, 344, 383 -> new MappedWorkCatalogId(34, 383);
			case 41, 86, 352, 389 -> new MappedWorkCatalogId(34, 389);
			case 42, 254 -> new MappedWorkCatalogId(16, 254);
			case 43, 91, 345, 384 -> new MappedWorkCatalogId(34, 384);
			case 44, 94, 210, 550 -> new MappedWorkCatalogId(34, 550);
			case 45, 90, 203, 350, 395 -> new MappedWorkCatalogId(34, 395);
			case 46, 95, 194, 391 -> new MappedWorkCatalogId(34, 391);
			case 47, 96, 195, 392 -> new MappedWorkCatalogId(34, 392);
			// Groups with fondId 17 start here; for example "153" gives (17, "524").
			case 57, 152, 153, 419, 524 -> new MappedWorkCatalogId(17, 524);
			case 58, 148, 149, 361, 417, 522 -> new MappedWorkCatalogId(17, 522);
			case 59, 161, 162, 357, 418 -> new MappedWorkCatalogId(17, 418);
			// Largest group: seven ids, including 454, all become (17, "365"). The target is
			// neither the smallest nor the largest label, so no rule like "keep the highest id"
			// can replace the table.
			case 60, 126, 137, 364, 365, 411, 454 -> new MappedWorkCatalogId(17, 365);
			case 61, 142, 143, 414 -> new MappedWorkCatalogId(17, 414);
			case 62, 140, 141, 420, 520 -> new MappedWorkCatalogId(17, 520);
			case 63, 154, 155, 415, 525 -> new MappedWorkCatalogId(17, 525);
			case 65, 150, 151, 410, 523 -> new MappedWorkCatalogId(17, 523);
			case 66, 177, 178, 412, 526 -> new MappedWorkCatalogId(34, 526);
			case 67, 156, 157, 460 -> new MappedWorkCatalogId(17, 460);
			// Here the target is the smaller label: "102" becomes (16, "68").
			case 68, 102 -> new MappedWorkCatalogId(16, 68);
			case 69, 77, 89 -> new MappedWorkCatalogId(16, 77);
			// A single-label entry keeps the id unchanged and only attaches a fond, so "70" gives
			// (16, "70").
			case 70 -> new MappedWorkCatalogId(16, 70);
			case 72 -> new MappedWorkCatalogId(16, 72);
			case 74 -> new MappedWorkCatalogId(16, 74);
			case 75 -> new MappedWorkCatalogId(16, 75);
			case 76, 118 -> new MappedWorkCatalogId(16, 76);
			case 78 -> new MappedWorkCatalogId(16, 78);
			case 79 -> new MappedWorkCatalogId(16, 79);
			case 80, 121 -> new MappedWorkCatalogId(16, 80);
			case 81, 213, 386, 503 -> new MappedWorkCatalogId(34, 503);
			// Also an unchanged id, but placed in fond 34 while the single ids around it go to 16.
			case 82 -> new MappedWorkCatalogId(34, 82);
			case 84 -> new MappedWorkCatalogId(16, 84);
			case 87 -> new MappedWorkCatalogId(16, 87);
			case 88 -> new MappedWorkCatalogId(16, 88);
			case 97 -> new MappedWorkCatalogId(16, 97);
			case 98, 200, 378, 422, 492 -> new MappedWorkCatalogId(34, 492);
			case 99, 214, 394, 504 -> new MappedWorkCatalogId(34, 504);
			case 100, 249, 482 -> new MappedWorkCatalogId(16, 482);
			case 103 -> new MappedWorkCatalogId(16, 103);
			case 104 -> new MappedWorkCatalogId(16, 104);
			case 107 -> new MappedWorkCatalogId(16, 107);
			case 109, 115, 116 -> new MappedWorkCatalogId(16, 109);
			case 111 -> new MappedWorkCatalogId(16, 111);
			case 120 -> new MappedWorkCatalogId(16, 120);
			case 122 -> new MappedWorkCatalogId(16, 122);
			case 125, 370, 371 -> new MappedWorkCatalogId(17, 371);
			case 127, 135, 368, 369 -> new MappedWorkCatalogId(17, 369);
			case 128, 521 -> new MappedWorkCatalogId(16, 521);
			case 129 -> new MappedWorkCatalogId(16, 129);
			case 130 -> new MappedWorkCatalogId(16, 130);
			case 131 -> new MappedWorkCatalogId(16, 131);
			case 132 -> new MappedWorkCatalogId(16, 132);
			case 134 -> new MappedWorkCatalogId(16, 134);
			case 138, 342 -> new MappedWorkCatalogId(34, 342);
			case 144, 527 -> new MappedWorkCatalogId(17, 527);
			case 145 -> new MappedWorkCatalogId(17, 145);
			case 146, 147, 528, 559 -> new MappedWorkCatalogId(17, 559);
			case 158, 529 -> new MappedWorkCatalogId(17, 529);
			case 159, 160, 530, 560 -> new MappedWorkCatalogId(17, 560);
			case 163, 531 -> new MappedWorkCatalogId(17, 531);
			case 164, 532 -> new MappedWorkCatalogId(17, 532);
			case 165, 409 -> new MappedWorkCatalogId(17, 409);
			case 166, 533 -> new MappedWorkCatalogId(17, 533);
			case 167, 452 -> new MappedWorkCatalogId(17, 452);
			case 168, 534 -> new MappedWorkCatalogId(17, 534);
			case 169, 535 -> new MappedWorkCatalogId(17, 535);
			case 170, 536 -> new MappedWorkCatalogId(17, 536);
			case 171, 537 -> new MappedWorkCatalogId(17, 537);
			case 172, 538 -> new MappedWorkCatalogId(17, 538);
			case 173 -> new MappedWorkCatalogId(17, 173);
			case 174, 451 -> new MappedWorkCatalogId(17, 451);
			case 175, 540 -> new MappedWorkCatalogId(17, 540);
			case 176, 405 -> new MappedWorkCatalogId(17, 405);
			case 181, 541 -> new MappedWorkCatalogId(17, 541);
			case 182, 542 -> new MappedWorkCatalogId(17, 542);
			case 183, 184, 543, 561 -> new MappedWorkCatalogId(17, 561);
			case 185, 186, 544, 562 -> new MappedWorkCatalogId(17, 562);
			case 187, 188, 545, 563 -> new MappedWorkCatalogId(17, 563);
			case 189, 190, 546, 564 -> new MappedWorkCatalogId(17, 564);
			case 191, 547, 565 -> new MappedWorkCatalogId(17, 565);
			case 192, 548, 566 -> new MappedWorkCatalogId(17, 566);
			case 196, 468, 549 -> new MappedWorkCatalogId(34, 549);
			case 197, 393, 469 -> new MappedWorkCatalogId(34, 469);
			case 202, 349, 396, 494 -> new MappedWorkCatalogId(34, 494);
			case 204, 400, 495 -> new MappedWorkCatalogId(34, 495);
			case 205, 401, 496 -> new MappedWorkCatalogId(34, 496);
			case 206, 402, 497 -> new MappedWorkCatalogId(34, 497);
			case 207, 403, 498 -> new MappedWorkCatalogId(34, 498);
			case 208, 404, 499 -> new MappedWorkCatalogId(34, 499);
			case 209, 379, 423, 500 -> new MappedWorkCatalogId(34, 500);
			case 211, 377, 380, 421, 424, 501 -> new MappedWorkCatalogId(34, 501);
			case 212, 502, 551 -> new MappedWorkCatalogId(34, 551);
			case 217, 398, 505 -> new MappedWorkCatalogId(34, 505);
			case 218, 506, 552 -> new MappedWorkCatalogId(34, 552);
			case 219, 387, 507 -> new MappedWorkCatalogId(34, 507);
			case 220, 381, 508 -> new MappedWorkCatalogId(34, 508);
			case 221, 385, 509 -> new MappedWorkCatalogId(34, 509);
			case 222, 382, 510 -> new MappedWorkCatalogId(34, 510);
			case 227, 470 -> new MappedWorkCatalogId(16, 470);
			case 228, 471 -> new MappedWorkCatalogId(16, 471);
			case 230, 472 -> new MappedWorkCatalogId(16, 472);
			case 231, 473 -> new MappedWorkCatalogId(16, 473);
			case 232, 474 -> new MappedWorkCatalogId(16, 474);
			case 233, 475 -> new MappedWorkCatalogId(16, 475);
			case 234, 476 -> new MappedWorkCatalogId(16, 476);
			case 237, 477 -> new MappedWorkCatalogId(16, 477);
			case 243, 478 -> new MappedWorkCatalogId(16, 478);
			case 244, 479 -> new MappedWorkCatalogId(16, 479);
			case 245, 480 -> new MappedWorkCatalogId(16, 480);
			case 247, 481 -> new MappedWorkCatalogId(16, 481);
			case 250, 483 -> new MappedWorkCatalogId(16, 483);
			case 251, 484 -> new MappedWorkCatalogId(16, 484);
			case 252, 485 -> new MappedWorkCatalogId(16, 485);
			case 253, 486 -> new MappedWorkCatalogId(16, 486);
			case 262, 487 -> new MappedWorkCatalogId(16, 487);
			case 263, 488 -> new MappedWorkCatalogId(16, 488);
			case 264, 489 -> new MappedWorkCatalogId(16, 489);
			case 269, 490 -> new MappedWorkCatalogId(16, 490);
			case 270, 491 -> new MappedWorkCatalogId(16, 491);
			// 272 keeps its number but is placed in fond 17, while 270 and 273 around it resolve
			// to fond 16.
			case 272 -> new MappedWorkCatalogId(17, 272);
			case 273, 517 -> new MappedWorkCatalogId(16, 517);
			case 274, 518 -> new MappedWorkCatalogId(16, 518);
			case 278 -> new MappedWorkCatalogId(16, 278);
			case 282 -> new MappedWorkCatalogId(16, 282);
			case 325, 511 -> new MappedWorkCatalogId(16, 511);
			case 326, 512 -> new MappedWorkCatalogId(16, 512);
			case 327, 513 -> new MappedWorkCatalogId(16, 513);
			case 328 -> new MappedWorkCatalogId(16, 328);
			case 329 -> new MappedWorkCatalogId(16, 329);
			case 330 -> new MappedWorkCatalogId(16, 330);
			case 331 -> new MappedWorkCatalogId(16, 331);
			case 332 -> new MappedWorkCatalogId(16, 332);
			case 333 -> new MappedWorkCatalogId(16, 333);
			case 334 -> new MappedWorkCatalogId(16, 334);
			case 335 -> new MappedWorkCatalogId(16, 335);
			case 336 -> new MappedWorkCatalogId(16, 336);
			case 337 -> new MappedWorkCatalogId(16, 337);
			case 338 -> new MappedWorkCatalogId(16, 338);
			case 339, 356 -> new MappedWorkCatalogId(16, 356);
			case 340 -> new MappedWorkCatalogId(16, 340);
			case 341 -> new MappedWorkCatalogId(16, 341);
			case 346 -> new MappedWorkCatalogId(34, 346);
			case 347 -> new MappedWorkCatalogId(34, 347);
			case 348, 397, 493 -> new MappedWorkCatalogId(34, 493);
			case 351 -> new MappedWorkCatalogId(34, 351);
			case 353 -> new MappedWorkCatalogId(34, 353);
			case 354 -> new MappedWorkCatalogId(17, 354);
			case 358 -> new MappedWorkCatalogId(17, 358);
			case 359 -> new MappedWorkCatalogId(34, 359);
			case 360 -> new MappedWorkCatalogId(16, 360);
			case 362 -> new MappedWorkCatalogId(17, 362);
			case 366, 367 -> new MappedWorkCatalogId(17, 367);
			case 372 -> new MappedWorkCatalogId(34, 372);
			case 373 -> new MappedWorkCatalogId(17, 373);
			case 374, 406 -> new MappedWorkCatalogId(17, 406);
			case 375, 539 -> new MappedWorkCatalogId(17, 539);
			case 376 -> new MappedWorkCatalogId(16, 376);
			// 465 and 516 merge into 516 in fond 16, while 466 stands alone in fond 34.
			case 465, 516 -> new MappedWorkCatalogId(16, 516);
			case 466 -> new MappedWorkCatalogId(34, 466);
			case 514, 567 -> new MappedWorkCatalogId(16, 567);
			case 515, 568 -> new MappedWorkCatalogId(16, 568);
			case 519 -> new MappedWorkCatalogId(16, 519);
			case 553, 578 -> new MappedWorkCatalogId(17, 578);
			case 554, 576 -> new MappedWorkCatalogId(17, 576);
			case 555, 569 -> new MappedWorkCatalogId(17, 569);
			case 556, 570 -> new MappedWorkCatalogId(17, 570);
			case 557, 571 -> new MappedWorkCatalogId(17, 571);
			case 558 -> new MappedWorkCatalogId(17, 558);
			case 577 -> new MappedWorkCatalogId(17, 577);
			case 580 -> new MappedWorkCatalogId(16, 580);
			case 581 -> new MappedWorkCatalogId(34, 581);
			case 583 -> new MappedWorkCatalogId(34, 583);
			case 584 -> new MappedWorkCatalogId(34, 584);
			case 589 -> new MappedWorkCatalogId(16, 589);
			// Reached by any integer that no case lists, such as 0, 1, 48 through 56, 133 or any
			// negative number. The message quotes the raw input string, not the parsed int, so
			// "0048" is reported as written.
			default -> throw new IllegalArgumentException("Unknown work catalog id: " + workCatalogId);
		};
	}

}
