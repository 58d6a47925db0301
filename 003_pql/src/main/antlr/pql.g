// PQL, the query language: ANTLR 2.7.7 grammar of PQLLexer and PQLParser (generated at build time).
// The token ids must stay those of the committed PQLTokenTypes and PQLParserTokenTypes.
header {
package pql.parser;

import java.util.Vector;

import prism.converter.ConvertedTask;
import prism.framework.BooleanCompositeTask;
import prism.framework.PrismTask;
}

class PQLLexer extends Lexer;
options {
	exportVocab=PQL;
	k=2;
	testLiterals=false;
	charVocabulary='\u0003'..'\uFFFE';
}

// Keywords 4-48. The ones that no parser rule uses stay reserved: they cannot be names.
tokens {
	TK_batch="batch"; TK_around="around"; TK_match="match"; TK_eval="eval"; TK_within="within";
	TK_iwithin="iwithin"; TK_query="query"; TK_union="union"; TK_intersect="intersect";
	TK_diff="diff"; TK_and="and"; TK_xor="xor"; TK_or="or"; TK_not="not"; TK_pick="pick";
	TK_outof="outof"; TK_type="type"; TK_lex="lex"; TK_file="file"; TK_fieldref="fieldref";
	TK_field="field"; TK_component="component"; TK_call="call"; TK_count="count";
	TK_callmap="callmap"; TK_typemap="typemap"; TK_callrootmap="callrootmap";
	TK_declaredin="declaredin"; TK_totype="totype"; TK_tofield="tofield";
	TK_tofieldref="tofieldref"; TK_tocomponent="tocomponent"; TK_tocall="tocall";
	TK_tomethod="tomethod"; TK_if="if"; TK_while="while"; TK_switch="switch";
	TK_branch="branch"; TK_ecallmap="ecallmap"; TK_in="in"; TK_toparents="toparents";
	TK_tochildren="tochildren"; TK_toextension="toextension"; TK_any="any";
	TK_parentmap="parentmap";
}

WS	:	(	' ' | '\t' | '\f'
		|	(	options { generateAmbigWarnings=false; }
			:	"\r\n" | '\r' | '\n'
			)	{ newline(); }
		)+
		{ $setType(Token.SKIP); }
	;

SL_COMMENT
	:	"//" (~('\n'|'\r'))* { $setType(Token.SKIP); }
	;

ML_COMMENT
	:	"/*"
		(	options { generateAmbigWarnings=false; }
		:	{ LA(2)!='/' }? '*'
		|	'\n' { newline(); }
		|	~('*'|'\n')
		)*
		"*/" { $setType(Token.SKIP); }
	;

LPAREN : '(' ;
RPAREN : ')' ;
LCURLY : '{' ;
RCURLY : '}' ;
STAR : '*' ;
PLUS : '+' ;
ASSIGN : '=' ;
SEMI : ';' ;
COMMA : ',' ;
NOT : '!' ;
AT : '@' ;
COL : ':' ;

CHAR_LITERAL : '\'' ( ESC | ~('\''|'\\') ) '\'' ;

// The quotes are dropped and the body is kept as written; \" stands for a quote.
STRING_LITERAL : '"'! ( ESC | ~('"'|'\\') )* '"'! ;

protected
ESC	:	( options { generateAmbigWarnings=false; } : '\\'! '"' | '\\' ) ;

protected
DIGIT : '0'..'9' ;

INT : (DIGIT)+ ;

// filter, filepattern and fingerprint are parser tokens (70-72), not lexer keywords.
ID
options { testLiterals=true; }
	:	('a'..'z'|'A'..'Z'|'_'|'$') ('a'..'z'|'A'..'Z'|'_'|'$'|'0'..'9'|'.'|'-')*
		{
			if ($getText.equals("filter")) $setType(PQLParserTokenTypes.TK_filter);
			else if ($getText.equals("filepattern")) $setType(PQLParserTokenTypes.TK_filepattern);
			else if ($getText.equals("fingerprint")) $setType(PQLParserTokenTypes.TK_fingerprint);
		}
	;


class PQLParser extends Parser;
options {
	importVocab=PQL;
	k=2;
	buildAST=true;
	defaultErrorHandler=false;
}

tokens {
	TK_filter="filter"; TK_filepattern="filepattern"; TK_fingerprint="fingerprint";
}

{
	/** The symbol table the statements define names in and build tasks with. */
	public SymbolTable symboltable_;

	// a bare string is allowed only on the right-hand side of a definition, which gives its kind
	private boolean literal_ = false;

	private PQLElement branch_;
	private VariableX branchref_;

	/** kind:"text" becomes a hidden symbol of that kind; the reference to it is returned. */
	private VariableX auto(String kind, String text) {
		String name = symboltable_.getNextVarName();
		symboltable_.storeSymbol(new PQLElement(PQLElement.getTypeID(kind), name, new VariableX(VariableX.STRING, text)));
		return new VariableX(VariableX.ID, name);
	}

	/** if@X, while@X, switch@X: a hidden branch symbol on X. */
	private VariableX autoBranch(String kind, VariableX target) {
		branch_ = new PQLElement(PQLElement.BRANCH, symboltable_.getNextVarName(), ref(target));
		branch_.info_ = kind;
		symboltable_.storeSymbol(branch_);
		return branchref_ = new VariableX(VariableX.ID, branch_.name_);
	}

	/** A compound becomes a hidden filter symbol, which the symbol table can look up by name. */
	private VariableX ref(VariableX v) {
		if (!(v instanceof CompoundVariableX)) return v;
		boolean negated = v.negated();
		if (negated) v.negate();
		String name = symboltable_.getNextVarName();
		symboltable_.storeSymbol(new PQLElement(PQLElement.FILTER, name, v));
		VariableX r = new VariableX(VariableX.ID, name);
		if (negated) r.negate();
		return r;
	}

	private VariableX literal(String text) {
		if (!literal_) throw new PQLException("\"" + text + "\" needs a kind here, as in type:\"" + text + "\"");
		return new VariableX(VariableX.STRING, text);
	}
}

// The value of the last statement: null for a definition, a PrismTask, or a Vector for a batch.
program returns [Object r = null] { Object s; }
	:	(SEMI!)* ( s=statement { r = s; } (SEMI!)* )* EOF!
	;
	exception
	catch [RecognitionException e] { throw new PQLException(e.toString()); }
	catch [TokenStreamException e] { throw new PQLException(e.toString()); }

statement returns [Object r = null] { PrismTask t; }
	:	declaration
	|	querydef
	|	r=batch
	|	TK_eval^ t=task { symboltable_.evaluateTask(t); r = t.getFootprints(); }
	|	r=task
	;

declaration { String k; VariableX v; VariableX c = null; PQLElement e; }
	:	k=kind n:ID ASSIGN^ { literal_ = true; } v=expr { literal_ = false; } (TK_in^ c=expr)?
		{
			e = new PQLElement(PQLElement.getTypeID(k), n.getText(), v);
			if (e.type_ == PQLElement.BRANCH && v == branchref_) {
				// branch NAME = if@X: the kind goes on NAME itself
				e.value_ = branch_.value_;
				e.info_ = branch_.info_;
				if (v.negated()) ((VariableX)e.value_).negate();
			}
			symboltable_.storeSymbol(e);
			if (c != null) symboltable_.intable(e, symboltable_.getFingerprint(ref(c), null));
		}
	;

querydef { PrismTask t; }
	:	TK_query n:ID ASSIGN^ t=task
		{
			t.setName(n.getText());
			symboltable_.storeSymbol(new PQLElement(PQLElement.QUERY, n.getText(), t));
		}
	;

kind returns [String k = null]
	:	{ k = LT(1).getText(); }
		(	TK_type | TK_call | TK_field | TK_fieldref | TK_component | TK_lex | TK_any
		|	TK_filter | TK_fingerprint | TK_branch
		)
	;

cbkind returns [String k = null]
	:	{ k = LT(1).getText(); } ( TK_if | TK_while | TK_switch )
	;

expr returns [VariableX v = null] { VariableX r; }
	:	v=xorExpr ( TK_or^ r=xorExpr { v = new CompoundVariableX(3, v, r); } )*
	;

xorExpr returns [VariableX v = null] { VariableX r; }
	:	v=andExpr ( TK_xor^ r=andExpr { v = new CompoundVariableX(4, v, r); } )*
	;

andExpr returns [VariableX v = null] { VariableX r; }
	:	v=unary ( TK_and^ r=unary { v = new CompoundVariableX(2, v, r); } )*
	;

unary returns [VariableX v = null]
	:	( NOT^ | TK_not^ ) v=unary { v.negate(); }
	|	v=atom
	;

atom returns [VariableX v = null] { String k; }
	:	n:ID { v = new VariableX(VariableX.ID, n.getText()); }
	|	s:STRING_LITERAL { v = literal(s.getText()); }
	|	k=kind COL^ t:STRING_LITERAL { v = auto(k, t.getText()); }
	|	k=cbkind AT^ v=atom { v = autoBranch(k, v); }
	|	LPAREN! v=expr RPAREN!
	;

task returns [PrismTask t = null] { PrismTask r; int op = 0; }
	:	t=taskAtom
		(	( TK_union^ { op = 3; } | TK_intersect^ { op = 2; } | TK_diff^ { op = 4; } )
			r=taskAtom { t = new BooleanCompositeTask(t, r, op); }
		)*
	;

taskAtom returns [PrismTask t = null]
	:	t=taskPrimary
	|	n:ID { t = symboltable_.makePrismTask(new VariableX(VariableX.ID, n.getText()), null); }
	;

taskPrimary returns [PrismTask t = null]
	:	TK_match^ t=matchBody
	|	t=converter
	|	LPAREN! t=task RPAREN!
	;

// X within Y: the footprints of X inside Y; X around Y: the footprints of X that enclose Y.
matchBody returns [PrismTask t = null] { ConvertedTask c; VariableX v; Object w; }
	:	c=converter
		(	options { greedy=true; }
		:	TK_within^ w=within { t = symboltable_.makePrismTask(c, w); }
		|	TK_around^ w=around { t = symboltable_.makePrismAroundTask(c, w); }
		|	{ t = symboltable_.makePrismTask(c, null); }
		)
	|	v=expr { v = ref(v); }
		(	options { greedy=true; }
		:	TK_within^ w=within { t = symboltable_.makePrismTask(v, w); }
		|	TK_iwithin^ w=within
			{
				symboltable_.infer = true;
				try { t = symboltable_.makePrismTask(v, w); } finally { symboltable_.infer = false; }
			}
		|	TK_around^ w=around { t = symboltable_.makePrismAroundTask(v, w); }
		|	{ t = symboltable_.makePrismTask(v, null); }
		)
	;

within returns [Object w = null] { VariableX v; }
	:	(taskPrimary) => w=taskPrimary
	|	v=expr { w = ref(v); }
	;

around returns [Object a = null] { PrismTask t; VariableX v; }
	:	((NOT | TK_not) taskPrimary) => (NOT^ | TK_not^) t=taskPrimary { t.negate(); a = t; }
	|	(taskPrimary) => a=taskPrimary
	|	v=expr { a = ref(v); }
	;

converter returns [ConvertedTask c = null] { int k = 0; PrismTask t; }
	:	(	TK_declaredin^ { k = ConvertedTask.DECLAREDIN; }
		|	TK_toparents^ { k = ConvertedTask.TOPARENTS; }
		|	TK_tochildren^ { k = ConvertedTask.TOCHILDREN; }
		|	TK_toextension^ { k = ConvertedTask.TOEXTENSION; }
		)
		LPAREN! t=task RPAREN! { c = new ConvertedTask(t, k); }
	;

batch returns [Vector v = new Vector()] { PrismTask t; }
	:	TK_batch^ LCURLY! ( t=task { v.add(t); } (SEMI! | COMMA!)* )* RCURLY!
	;
