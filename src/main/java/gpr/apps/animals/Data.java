/*
 * Keeps two fixed static tables, the animals and the selectable languages, and looks up an entry
 * by its array position. Other classes treat that position as the entry's id: LangSelector and
 * Preferences index the language table with getLang, and ListBaseAdapter reads the same table to
 * size and fill its list. Both lookups return null past the end of their table instead of
 * throwing.
 */
package gpr.apps.animals;

public class Data {

	/**
	 * Entries are positional: an animal's index here is the id that getAnimal takes, so inserting
	 * or reordering rows changes which animal an existing id returns. Each row gives the name,
	 * then the string, large drawable, small drawable and raw sound ids; the Chimpanzee row uses
	 * R.raw.mono as its sound.
	 */
	public static Animal [] animals = {
		new Animal("Bee", 			R.string.abeja,		R.drawable.abeja, 		R.drawable.abeja_small, 	R.raw.abeja 	),
		new Animal("Eagle", 		R.string.aguila,	R.drawable.aguila, 		R.drawable.aguila_small, 	R.raw.aguila 	),
		new Animal("Squirrel", 		R.string.ardilla,	R.drawable.ardilla, 	R.drawable.ardilla_small, 	R.raw.ardilla 	),
		new Animal("Whale", 		R.string.ballena,	R.drawable.ballena, 	R.drawable.ballena_small, 	R.raw.ballena 	),
		new Animal("Owl", 			R.string.buho,		R.drawable.buho, 		R.drawable.buho_small, 		R.raw.buho 		),
		new Animal("Donkey", 		R.string.burro,		R.drawable.burro, 		R.drawable.burro_small, 	R.raw.burro 	),
		new Animal("Horse", 		R.string.caballo,	R.drawable.caballo, 	R.drawable.caballo_small, 	R.raw.caballo 	),
		new Animal("Goat", 			R.string.cabra,		R.drawable.cabra, 		R.drawable.cabra_small, 	R.raw.cabra 	),
		new Animal("Camel", 		R.string.camello,	R.drawable.camello, 	R.drawable.camello_small, 	R.raw.camello 	),
		new Animal("Zebra", 		R.string.cebra,		R.drawable.cebra, 		R.drawable.cebra_small, 	R.raw.cebra 	),
		new Animal("Pig", 			R.string.cerdo,		R.drawable.cerdo, 		R.drawable.cerdo_small, 	R.raw.cerdo 	),
		new Animal("Chimpanzee", 	R.string.chimpance,	R.drawable.chimpance, 	R.drawable.chimpance_small,	R.raw.mono 		),
		new Animal("Deer", 			R.string.ciervo,	R.drawable.ciervo, 		R.drawable.ciervo_small,  	R.raw.ciervo 	),
		new Animal("Crow", 			R.string.cuervo,	R.drawable.cuervo, 		R.drawable.cuervo_small, 	R.raw.cuervo 	),
		new Animal("Dolphin", 		R.string.delfin,	R.drawable.delfin, 		R.drawable.delfin_small, 	R.raw.delfin 	),
		new Animal("Elephant", 		R.string.elefante,	R.drawable.elefante, 	R.drawable.elefante_small, 	R.raw.elefante 	),
		new Animal("Seal", 			R.string.foca, 		R.drawable.foca, 		R.drawable.foca_small, 		R.raw.foca 		),
		new Animal("Hen", 			R.string.gallina,	R.drawable.gallina, 	R.drawable.gallina_small, 	R.raw.gallina 	),
		new Animal("Rooster", 		R.string.gallo,		R.drawable.gallo,		R.drawable.gallo_small, 	R.raw.gallo 	),
		new Animal("Cat", 			R.string.gato,		R.drawable.gato, 		R.drawable.gato_small, 		R.raw.gato 		),
		new Animal("Gull", 			R.string.gaviota,	R.drawable.gaviota, 	R.drawable.gaviota_small, 	R.raw.gaviota 	),
		new Animal("Cricket", 		R.string.grillo,	R.drawable.grillo, 		R.drawable.grillo_small, 	R.raw.grillo 	),
		new Animal("Jaguar", 		R.string.jaguar,	R.drawable.jaguar, 		R.drawable.jaguar_small, 	R.raw.jaguar 	),
		new Animal("Lion", 			R.string.leon,		R.drawable.leon, 		R.drawable.leon_small, 		R.raw.leon 		),
		new Animal("Wolf", 			R.string.lobo,		R.drawable.lobo, 		R.drawable.lobo_small, 		R.raw.lobo 		),
		new Animal("Bear", 			R.string.oso,		R.drawable.oso, 		R.drawable.oso_small, 		R.raw.oso 		),
		new Animal("Sheep", 		R.string.oveja, 	R.drawable.oveja, 		R.drawable.oveja_small, 	R.raw.oveja 	),
		new Animal("Bird", 			R.string.pajaro,	R.drawable.pajaro, 		R.drawable.pajaro_small, 	R.raw.pajaro 	),
		new Animal("Duck", 			R.string.pato,		R.drawable.pato, 		R.drawable.pato_small, 		R.raw.pato 		),
		new Animal("Turkey", 		R.string.pavo, 		R.drawable.pavo, 		R.drawable.pavo_small, 		R.raw.pavo 		),
		new Animal("Peacock", 		R.string.pavoreal,	R.drawable.pavoreal, 	R.drawable.pavoreal_small, 	R.raw.pavoreal 	),
		new Animal("Dog", 			R.string.perro,		R.drawable.perro, 		R.drawable.perro_small, 	R.raw.perro 	),
		new Animal("Penguin", 		R.string.pinguino,	R.drawable.pinguino, 	R.drawable.pinguino_small, 	R.raw.pinguino 	),
		new Animal("Frog", 			R.string.rana, 		R.drawable.rana, 		R.drawable.rana_small, 		R.raw.rana 		),
		new Animal("Snake", 		R.string.serpiente,	R.drawable.serpiente, 	R.drawable.serpiente_small, R.raw.serpiente 	),
		new Animal("Tiger", 		R.string.tigre, 	R.drawable.tigre, 	    R.drawable.tigre_small, 	R.raw.tigre 	),
		new Animal("Cow", 			R.string.vaca,		R.drawable.vaca, 		R.drawable.vaca_small, 		R.raw.vaca 		)
	};

	/**
	 * The code column is what LangSelector saves under the "language" preference and what
	 * Preferences matches to pick a flag. The name column is shown in the language list and sent
	 * in the analytics event.
	 */
	public static Lang [] langs = {
		new Lang("Czech", 		"cs", R.drawable.ic_lang_cs),
		new Lang("English",		"en", R.drawable.ic_lang_en),
		new Lang("Finnish", 	"fi", R.drawable.ic_lang_fi),
		new Lang("French", 		"fr", R.drawable.ic_lang_fr),
		new Lang("German", 		"de", R.drawable.ic_lang_de),
		new Lang("Italian",		"it", R.drawable.ic_lang_it),
		new Lang("Polish", 		"pl", R.drawable.ic_lang_pl),
		new Lang("Portuguese",	"pt", R.drawable.ic_lang_pt),
		new Lang("Spanish",		"es", R.drawable.ic_lang_es)
	};

	/**
	 * Only the upper bound is checked: with 37 animals, id 36 returns Cow and id 37 returns null.
	 * A negative id passes the check, and the array access then throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Animal getAnimal(int id) {
		if (id < animals.length)
			return animals[id];
		else return null;
	}

	/**
	 * Same bound rule as getAnimal: with 9 languages, id 8 returns Spanish and id 9 returns null.
	 * Callers that read a field of the result without checking it fail with a NullPointerException
	 * on null.
	 */
	public static Lang getLang(int id) {
		if (id < langs.length)
			return langs[id];
		else return null;
	}
}
