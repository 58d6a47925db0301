/*
 * Lists the integer token codes for the PQL parser. EOF is 1 and NULL_TREE_LOOKAHEAD is 3. Keyword
 * tokens TK_* run from 4 to 48, and whitespace, comments, punctuation and literal tokens follow up
 * to ID at 69. Three more keywords sit at 70 to 72.
 */
package pql.parser;

public interface PQLParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int TK_batch = 4;
	int TK_around = 5;
	int TK_match = 6;
	int TK_eval = 7;
	int TK_within = 8;
	int TK_iwithin = 9;
	int TK_query = 10;
	int TK_union = 11;
	int TK_intersect = 12;
	int TK_diff = 13;
	int TK_and = 14;
	int TK_xor = 15;
	int TK_or = 16;
	int TK_not = 17;
	int TK_pick = 18;
	int TK_outof = 19;
	int TK_type = 20;
	int TK_lex = 21;
	int TK_file = 22;
	int TK_fieldref = 23;
	int TK_field = 24;
	int TK_component = 25;
	int TK_call = 26;
	int TK_count = 27;
	int TK_callmap = 28;
	int TK_typemap = 29;
	int TK_callrootmap = 30;
	int TK_declaredin = 31;
	int TK_totype = 32;
	int TK_tofield = 33;
	int TK_tofieldref = 34;
	int TK_tocomponent = 35;
	int TK_tocall = 36;
	int TK_tomethod = 37;
	int TK_if = 38;
	int TK_while = 39;
	int TK_switch = 40;
	int TK_branch = 41;
	int TK_ecallmap = 42;
	int TK_in = 43;
	int TK_toparents = 44;
	int TK_tochildren = 45;
	int TK_toextension = 46;
	int TK_any = 47;
	int TK_parentmap = 48;
	int WS = 49;
	int SL_COMMENT = 50;
	int ML_COMMENT = 51;
	int LPAREN = 52;
	int RPAREN = 53;
	int LCURLY = 54;
	int RCURLY = 55;
	int STAR = 56;
	int PLUS = 57;
	int ASSIGN = 58;
	int SEMI = 59;
	int COMMA = 60;
	int NOT = 61;
	int AT = 62;
	int COL = 63;
	int CHAR_LITERAL = 64;
	int STRING_LITERAL = 65;
	int ESC = 66;
	int DIGIT = 67;
	int INT = 68;
	int ID = 69;
	/**
	 * TK_filter, TK_filepattern and TK_fingerprint exist only here. Codes 1 to 69 have the same
	 * names and values as in PQLTokenTypes.
	 */
	int TK_filter = 70;
	int TK_filepattern = 71;
	int TK_fingerprint = 72;
}
