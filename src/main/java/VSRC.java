/*
 * Shows a form of positioned fields on a Swing component and runs keyboard and mouse editing of
 * its input fields. Lectura or Modificacion decodes which fields are to be read and which one is
 * current, then ProcesarLectura consumes key codes from InfLec, edits text through Modificar and
 * ProcMarcar, and moves between fields until IndTFT holds a terminating code; PasaLectura then
 * packs the edited fields into a reply buffer. paintComponent redraws the background, field boxes,
 * selection highlight and caret, using colors and vertical offsets that Inicia derives from Area.
 * Mouse listeners turn clicks and drags into PonerInf calls, selection ranges or a modal date
 * picker whose result is written back into a field.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;

class VSRC extends VS{

	private static final long serialVersionUID = 1L;
	/**
	 * PosCaret is the caret's character index in the current field ApCsL, and PosCaretM is the
	 * index a mouse click or drag picked. XCaret and YCaret are the caret's pixel position,
	 * recomputed only when ManejoCaret gets bit 4.
	 */
	private	int		PosCaretM, PosCaret, XCaret, YCaret;
	/**
	 * Poner means the caret is shown at all and Visible is its blink phase. Grueso selects a
	 * 3-pixel caret instead of 2. EsSINO means the current field is drawn as a check box, so the
	 * box outline at RSINO blinks instead of a bar.
	 */
	private	boolean	Visible, Poner, Grueso, EsSINO;
	private	Rectangle	RSINO;
	private Color	ColorCaret;
	/**
	 * Field indexes into Area.Campo, with -1 meaning none: ApCsL is the current field, ApCsP and
	 * ApCsU bound the range being read, and ApCsM is the field picked by the mouse. ApCsS and
	 * ApCsE hold the field to leave and the field to return to after a mouse jump back to an
	 * earlier field.
	 */
	private	int		ApCsP, ApCsM, ApCsU;
	private	int		ApCsS, ApCsE, ApCsL;
	private boolean Insertar, IndR, MousePendiente, EsModificacion,
			HayMarcar, HayMarcarD;
	/**
	 * PosMI is the fixed end of a selection and PosMF its moving end; PosMI can be greater than
	 * PosMF, so every reader orders the pair first. ApCsD is the field where a mouse drag
	 * selection started.
	 */
	private	int		PosMI, PosMF, ApCsD;
	private	String	InfMarcar;
	/**
	 * pv makes the next PintaI call run Inicia. columna turns on the border-line analysis that
	 * lays fields out inside a frame.
	 */
	private boolean	pv, columna;
	/**
	 * fl and ll are field background and text colors, c1 and c2 the two bevel colors of a field
	 * box, cc1 and cc2 the frame bevel colors, and cfg the header band fill, null when no band is
	 * drawn.
	 */
	private Color fl, ll, c1, c2, cc1, cc2, cfg;
	private JFrame	JF;
	/**
	 * dfx, mfx and afx receive day, month and year from the date dialog, with dfx set to -1 when
	 * it is closed without confirming. rv is the first input row, dc and dt are pixel offsets
	 * added to field and label y positions, and tpc is the frame layout code from Inicia, 0 for
	 * none.
	 */
	private int		dfx,mfx,afx,rv,dc,dt,tpc;
	private	VSRC	RCAct;

	// Importantes ctes. para el avance en el salto UP-DOWN
	private	boolean	MouseAvance;
	/**
	 * SApCsL is the field a forward mouse click aimed at and SApCsU the end of the read range when
	 * the click was made; both go back to -1 once the target is reached.
	 */
	private	int		SApCsU, SApCsL;

	/**
	 * Baseline offset and font metrics used for all field text, taken from Area when Area.HayTa
	 * holds and from Pantalla otherwise.
	 */
	private int		DesfBX;
	private FontMetrics FMTX;


	@Override
	public void Flecha(int op){
	}

	// CONSTRUCTOR de la clase
	public VSRC(byte[] Inf, JFrame JF, boolean columna, boolean cx, int Op25ta){

		// The superclass gets the raw screen description along with cx and Op25ta; Area, Pantalla
		// and the other shared state used below come from it.
		super(Inf, cx, Op25ta );
		
		this.JF			= JF;
		this.columna	= columna;

		tpc			= 0;
		PosCaret	= 0;
		Poner		= false;
		Grueso		= true;
		EsSINO		= false;
		RSINO		= null;
		PosCaretM	= 0;
		ApCsP		= -1;
		ApCsM		= -1;
		ApCsU		= -1;
		ApCsS		= -1;
		ApCsE		= -1;
		ApCsL		= -1;

		IndR		= false;
		Insertar	= false;
		MousePendiente = false;
		EsModificacion = false;
		HayMarcar	= false;
		HayMarcarD	= false;
		InfMarcar	= null;
		pv			= true;
		// The listeners store RCAct into RCMarcar and RCPos, recording which panel owns a mouse
		// mark or scroll.
		RCAct = this;
		MouseAvance	= false;
		SApCsU		= -1;
		SApCsL		= -1;

		// Text metrics come from Area's own font when it has one; CambioTA switches to that font
		// later without rebuilding the panel.
		if(Area.HayTa){
			DesfBX		= Area.DesfBTa;
		} else{
			DesfBX		= Pantalla.DesfB;
		}

		if(Area.HayTa){
			FMTX		= Area.FMTa;
		} else{
			FMTX		= Pantalla.FMS;
		}

		// Click and release are handled by RCTMouseEv, movement and drags by RCTMouseEvM.
		addMouseListener(new RCTMouseEv());
		addMouseMotionListener(new RCTMouseEvM());
	}

	@Override
	public void CambioTA(){
		DesfBX		= Area.DesfBTa;
		FMTX		= Area.FMTa;
	}

	private void pntfnd(Graphics g, int id, Color f, int dy){

		// Draws one field's filled box with a two-tone bevel, light on the top and left edges (c1)
		// and dark on the bottom and right (c2). The width comes from SacarTC so an empty field
		// can fit its placeholder text.
		int	x	= MuX(Area.Campo[id].C);
		int	y	= MuY(Area.Campo[id].R, Area.ta) + dy;
		int	w	= MuX(SacarTC(id), Area.tax);
		// A one-character field gets 3 extra pixels so a single wide glyph is not clipped.
		if( Area.Campo[id].TC == 1 ){
			w += 3;
		}
		int	h	= MuY(Area.Campo[id].TR, Area.ta) - 3;

		g.setColor( SacCol(2, Area, Area.Campo[id], f) );
		g.fillRect(x, y, w, h);

		g.setColor( c1 );
		g.drawLine(x, y, x+w-1, y);
		g.drawLine(x, y, x, y+h-1);
		g.setColor( c2 );
		g.drawLine(x, y + h, x + w, y + h);
		g.drawLine(x + w, y + h, x + w, y);

		// Fields with bit 0x80 get a drop-down selector drawn against the right edge, except those
		// with Lem 2.
		if((Area.Campo[id].Ind &		0x80) != 0){
			if( Area.Campo[id].Lem != 2 ){
				PintaSEL(g, id, x + w, y, h);
			}

		}


	}

	private int SacarTC(int id){

		// An empty field with bit 0x20, a csl placeholder and Lem other than 2 takes the wider of
		// its own TC and csl.TC, so placeholder text is not clipped. Example: TC 5 and csl.TC 8
		// give 8; in any other case TC is returned as is.
		if((Area.Campo[id].Ind &		0x20) != 0 &&
			Area.Campo[id].InfA.length() == 0 &&
			Area.Campo[id].csl != null &&
			Area.Campo[id].Lem != 2 ){
			int w	= Area.Campo[id].csl.TC;
			if( w > Area.Campo[id].TC ){
				return w;
			}
		}
		return Area.Campo[id].TC;
	}

	private void PintaSEL(Graphics g, int id, int x, int y, int h){

		// The button width is forced odd so the arrow rows can taper to a single centered pixel.
		// Example: MuX(2) = 16 becomes 17.
		int	w	= MuX(2);

		if((w / 2) * 2 == w ){
			w++;
		}
		h--;
		// The rectangle is stored in SEL so mouseClicked can hit-test the selector; it is rebuilt
		// on each paint.
		Area.Campo[id].SEL	= new Rectangle(x, y, w, h);

		g.setColor(Color.LIGHT_GRAY);
		g.draw3DRect(x, y, w, h, true);

		g.setColor(Color.BLACK);


		// Pintar la flecha del selector
		int	xx	=	x+3;
		int	ww	=	w-6;
		// dd is the top margin of the arrow, at least 3 pixels. Each row is 2 pixels narrower and
		// starts 1 pixel further right, drawing a downward triangle: with w = 17, ww starts at 11
		// and the rows are 11, 9, 7, 5, 3 and 1 pixels wide while they fit in the height.
		int	dd	=	((h - (ww / 2) - 1) / 2);
		if( dd < 3 ){
			dd = 3;
		}
		y++;
		int	yy	=	y + dd;
		while( yy < y + h - dd ){
			if( ww > 0 ){
				g.drawLine(xx, yy, xx+ww, yy);
			}
			yy++;
			ww	-= 2;
			xx++;
		}
	}

//	CARAS DE LOS RECTANGULOS
	@Override
	public void paintComponent(Graphics g){

		// Nothing is drawn until Area.Revisada is set.
		if(!Area.Revisada ){
			return;
		}

		if(Area.HayTa){
			g.setFont(Area.FontTa);
		} else{
			g.setFont(Pantalla.FontPS);
		}

		// PintaI draws the background, frame and labels first, so field boxes and text are drawn
		// over them.
		PintaI(g);

		// Only input fields (Tipo 2) are drawn here. A field with bit 0x40 goes to ProcesaSINO,
		// which returns false when bit 0x20 is also set, so such a field falls through and is
		// drawn as text.
		for( int i = 0;i < Area.Campo.length;i++ ){
			if(Area.Campo[i].Tipo == 2 &&
				((Area.Campo[i].Ind &		0x40) == 0 || !ProcesaSINO(g, i, dc) ) ){

				// Fields with Lem 2 use Area's color 5 as background instead of fl.
				Color	cf	= (Area.Campo[i].Lem != 2) ? fl : Pantalla.TColorDes[Area.Color[5]];

				// kl keeps only bit 3 of Ind; when it is zero the box is always painted, and step
				// 4 insets the highlight.
				int	kl	=	Area.Campo[i].Ind;
				kl	&= 8;


				if(Area.Campo[i].Lem != 2 ||
					(Area.Campo[i].Lem == 2 && Area.Color[0] != Area.Color[5]) ||
					(Area.Campo[i].Lem == 2 && HayCol(Area, Area.Campo[i]) ) ||
					kl == 0){

					pntfnd(g, i, cf, dc);
				}

				Color	cl;
				if(Area.Campo[i].Lem == 2 ){
					cl = Pantalla.TColorDes[Area.Color[6]];
				} else{
					cl = ll;
				}

				// A highlight is drawn either for a keyboard or drag selection in the current
				// field while reading, or for the inherited mouse mark HayMarcarEsc when it
				// belongs to field i of this same Area.
				if( ( HayMarcar && HayLec && i == ApCsL ) ||
					( HayMarcarEsc && ApCME == i && AMarcar == Area ) ) {
					// La marcación tiene un color diferente
					// Pasos:
					// 1º) En Color "cl" todo el campo
					// 2º) En Color "cf" el intervalo [PosMI, PosMF]

					// 0) Pto. de inicio de escritura
					int	x	= 2 + MuX(Area.Campo[i].C);
					// Text starts 2 pixels into the field and sits on the field row's baseline
					// DesfBX, shifted by dc.
					int	y	= MuY(Area.Campo[i].R, Area.ta) + DesfBX + dc;

					// 1) Calculo de la marcación
					int	cxf	=0, cxi = 0;

					// Both selection sources can store their ends in either order, so each pair is
					// swapped into ascending order.
					if( HayMarcar ){
						cxi	= PosMI;
						cxf	= PosMF;
						if( cxf < cxi ){
							cxi	= PosMF;
							cxf	= PosMI;
						}
					}


					if( HayMarcarEsc ){
						cxi	= PosMEI;
						cxf	= PosMEF;
						if( cxf < cxi ){
							cxi	= PosMEF;
							cxf	= PosMEI;
						}
					}

					// Guardar como char[] en InfC
					char[]	InfC	=	null;
					int		lon		=	0, pc = 0;
					// Holding the field's CSX lock keeps the displayed text and its scroll offset
					// P1CD consistent with each other while Centrar may change them.
					synchronized(Area.Campo[i].CSX){
						String	SX	= Area.Campo[i].SacarInfA(FMTX);
						lon	= SX.length();

						InfC	= new char[lon];
						SX.getChars(0, lon, InfC, 0);

						// Calculamos en InfC[ cxi-cxf ]
						pc	= Area.Campo[i].P1CD;
						// Selection ends are absolute indexes into InfA; subtracting P1CD makes
						// them indexes into the visible text. Example: visible text starts at 4,
						// selection 5..7 becomes 1..3.
						cxi -= pc;
						if( cxi < 0 ){
							cxi		= 0;
						}

						if( cxi > lon ){
							cxi		= lon;
						}

						cxf -= pc;
						if( cxf < 0 ){
							// An end before the visible text becomes -1, which leaves C2 empty
							// because cxi is then greater than cxf.
							cxf		= -1;
						}
						if( cxf > lon - 1 ){
							cxf		= lon - 1;
						}
					}


					// 2) Creamos los tres substring.
					// InfC a 2 strings C1		0-cxi-1
					//					 C2		cxi-cxf
					//					 C3		cxf+1-lon-1
					String	C1	=	null;
					// Example: visible "HELLO" with selection 1..3 splits into C1 "H", C2 "ELL"
					// and C3 "O"; any empty part stays null.
					if( cxi > 0 ){
						C1	= new String(InfC, 0, cxi);
					}

					String	C2	=	null;
					if( cxi <= cxf ){
						C2	= new String(InfC, cxi, cxf - cxi + 1);
					}

					String	C3	=	null;
					if( cxf + 1 < lon ){
						C3	= new String(InfC, cxf + 1, lon - cxf - 1);
					}

					//	3)	Cuantos pixel miden
					//		Lc1	+ Lc2	+ Lc3
					int	lc1	=	0;
					if( C1 != null ){
						lc1		= FMTX.stringWidth(C1);
					}

					int	lc2	=	0;
					if( C2 != null ){
						lc2		= FMTX.stringWidth(C2);
					}

					// 4) justo despues de Lc1 y antes de Lc3
					//	  Deberemos pintar un rect 0xLc2*h
					g.setColor( SacCol(1, Area, Area.Campo[i], cl) );
					// The highlight rectangle spans the field row, 2 pixels smaller on each side
					// when the box itself was painted.
					int	yy	= MuY(Area.Campo[i].R, Area.ta) + dc;
					int	h	= MuY(Area.Campo[i].TR, Area.ta);
					if( Area.Campo[i].Lem != 2 ||
						(Area.Campo[i].Lem == 2 && Area.Color[0] != Area.Color[5]) ||
						kl == 0){
						yy += 2;
						h -= 4;
					}
					// The highlight is filled in the text color so the selected text, drawn
					// afterwards in the background color cf, appears inverted.
					if( lc2 > 0 ){
						g.fillRect(
							x + lc1,
							yy,
							lc2,
							h);
					}

					// 5) Pintamos dos strings. C1 y C3 en cl
					if( C1 != null ){
						// Unselected parts are drawn in the text color before and after the
						// highlighted width lc2.
						g.drawString(C1, x, y);
					}
					if( C3 != null ){
						g.drawString(C3, x + lc1 + lc2, y);
					}

					// 6) C2 lo pintaremos en cf
					if( C2 != null ){
						g.setColor( cf );
						g.drawString(C2, x + lc1, y);
					}
				} else{
					g.setColor( SacCol(1, Area, Area.Campo[i], cl) );
					// An empty field with bit 0x20 and a csl placeholder shows the placeholder
					// text in Area's color 1, then restores the text color.
					if((Area.Campo[i].Ind &		0x20) != 0 &&
						Area.Campo[i].Lem != 2 &&
						Area.Campo[i].InfA.length() == 0 &&
						Area.Campo[i].csl != null ){
						Color	colact	= g.getColor();
						g.setColor( Pantalla.TColorDes[Area.Color[1]] );
						g.drawString(Area.Campo[i].csl.InfA,
							2 + MuX(Area.Campo[i].C),
							MuY(Area.Campo[i].R, Area.ta) + DesfBX + dc);
						g.setColor( colact );
					} else{

						// Fields with Ind bit 1 show one asterisk per character, capped at 20, and
						// nothing when empty.
						if( (Area.Campo[i].Ind & 1) == 0){
							g.drawString(Area.Campo[i].SacarInfA(FMTX),
								2 + MuX(Area.Campo[i].C),
								MuY(Area.Campo[i].R, Area.ta) + DesfBX + dc);
						} else{

							String	Ast	= new String("********************");
							int lon	= Area.Campo[i].InfA.length();
							if( lon != 0 ){
								if( lon > 20 ){
									lon		= 20;
								}
								String	AstE	= Ast.substring(0, lon);
								g.drawString(AstE,
									2 + MuX(Area.Campo[i].C),
									MuY(Area.Campo[i].R, Area.ta) + DesfBX + dc);
							}
						}
					}
				}

			}
		}



		// Display fields (Tipo 3) are drawn last in the label color, on top of everything except
		// the caret.
		for( int i = 0;i < Area.Campo.length;i++ ){
			if(Area.Campo[i].Tipo == 3 ){
				g.setColor(Pantalla.TColorDes[Area.Color[2]]);
				g.drawString(Area.Campo[i].InfA,
					2 + MuX(Area.Campo[i].C),
					MuY(Area.Campo[i].R, Area.ta) + DesfBX + dc);
			}
		}


		// PINTAMOS EL CARET
		if(Poner & Visible & !EsSINO ){
			// The caret bar is skipped for check box fields, whose caret is the blinking outline
			// drawn by ProcesaSINO.
			g.setColor(ColorCaret);
			g.fillRect(XCaret,
				YCaret,
				Grueso ? 3 : 2,
			DesfBX - 3);
		}

		super.PintaF(g);
	}

	// PROCESA SINO
	private boolean ProcesaSINO(Graphics g, int i, int dy){

		// Returns false for fields with bit 0x20 so the caller draws them as ordinary text;
		// otherwise the field is drawn as a square check box and true is returned.
		if((Area.Campo[i].Ind &	0x20) != 0 ){
			return false;
		}

		int	x	= MuX(Area.Campo[i].C);
		int	y	= MuY(Area.Campo[i].R, Area.ta) + dy;
		int	w	= MuX(Area.Campo[i].TC);
		int	h	= MuY(Area.Campo[i].TR, Area.ta) - 3;

		// The box is square: its side is the smaller of field width and height, plus one pixel.
		if( w > h ){
			w	= h;
		}
		w++;

		Color	SC	=	g.getColor();
		Stroke	SS	=	((Graphics2D)g).getStroke();

		// RSN stores the box bounds for double-click hit tests and for repainting the blinking
		// outline in ManejoCaret.
		Area.Campo[i].RSN	= new Rectangle(x, y, w + 1, h + 1);

		g.setColor( Pantalla.TColor[7] );
		g.fillRect(x, y, w, h);
		g.setColor( Pantalla.TColor[0] );
		((Graphics2D)g).setStroke(new BasicStroke(1));
		// While the caret is on this field and in its visible phase the outline is left off, so
		// blinking alternates the box border.
		if( !Poner || !Visible || !EsSINO || ApCsL != i ){
			g.drawRect(x, y, w, h);
		}

		// A value of NO, in any case, draws a cross from doubled 1-pixel lines.
		if( Area.Campo[i].InfA.compareToIgnoreCase("NO") == 0 ){
			int	xi	=	x + 3;
			int	yi	=	y + 3;
			int	xf	=	x + w - 3;
			int	yf	=	y + h - 3;

			g.setColor( Pantalla.TColor[0] );
			g.drawLine(xi, yi, xf - 1, yf);
			g.drawLine(xi + 1, yi, xf, yf);
			g.drawLine(xi, yf, xf - 1, yi);
			g.drawLine(xi + 1, yf, xf, yi);
		}

		// A value of SI draws a check mark with a 2-pixel stroke; any other value leaves the box
		// empty.
		if( Area.Campo[i].InfA.compareToIgnoreCase("SI") == 0 ){
			int	xi	=	x + 4;
			int	yi	=	y + 3;
			int	xf	=	x + w - 3;
			int	yf	=	y + h - 3;
			int	h3	=	(h - 6) / 3;

			((Graphics2D)g).setStroke(new BasicStroke(2,
				BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_BEVEL));

			g.setColor( Pantalla.TColor[0] );
			g.drawLine(xi, yf, xi, yi + h3);
			g.drawLine(xi, yf, xf, yi);
		}

		// The caller's color and stroke are restored because paintComponent keeps using the same
		// Graphics.
		g.setColor( SC );
		((Graphics2D)g).setStroke(SS);
		return true;
	}

	@Override
	public void BorrarCampos(){

		for( int i = 0;i < Area.Campo.length;i++ ){
			// Clears both input and display fields, resets their scroll offset P1CD to 0 and sets
			// CXT to 127.
			if(Area.Campo[i].Tipo == 2 || Area.Campo[i].Tipo == 3 ){
				Area.Campo[i].InfA	= new String();
				Area.Campo[i].P1CD	= 0;
				Area.Campo[i].CXT	= 127;
			}
		}
	}


	// Definir los colores de la primera iniciación
	private void Inicia(){

		// Offsets start at 0 and are changed only when a framed layout is found.
		dc = 0;
		dt = 0;
		// When the field background color differs from both Area's background and the field text
		// color, the palette entries are used directly and the bevel colors come from
		// ParmSis.SacarColInv.
		if((Area.Color[0] != Area.Color[3] ) &&
			(Area.Color[3] != Area.Color[4] ) ){

			ll	= Pantalla.TColorDes[Area.Color[4]];
			fl	= Pantalla.TColorDes[Area.Color[3]];

			c1	= ParmSis.SacarColInv(Area.Color[3] - 2, 1);
			c2	= ParmSis.SacarColInv(Area.Color[3] - 2, 2);
		} else{
			// Otherwise the field background is derived from Area's background: l1 and l2 choose
			// palette entries for the light and dark bevel, adjusted for backgrounds 2, 9, 10 and
			// 17.
			int	r	=	Pantalla.TColorDes[Area.Color[0]].getRed();
			int	g	=	Pantalla.TColorDes[Area.Color[0]].getGreen();
			int	b	=	Pantalla.TColorDes[Area.Color[0]].getBlue();
			int	l1	=	0, l2 = 15;

			if( Area.Color[0] == 2 ){
				l1	= 8;
				l2	= 15;
			} else if( Area.Color[0] == 9 ){
				l2	= 8;
			} else if( Area.Color[0] == 10 ){
				l2	= 7;
			} else if( Area.Color[0] == 17 ){
				l2	= 7;
			}
			// When field background and text colors are equal, the background becomes white, light
			// gray 235, or 190 and 255 per channel, so text stays readable.
			if((Area.Color[3] == Area.Color[4] ) ){
				if(Area.Color[0] == 2 ||
					Area.Color[0] == 9 ||
					Area.Color[0] == 10 ){
					b	= 255;
					g	= 255;
					r	= 255;
				} else if( Area.Color[0] == 17 ){
					b	= 235;
					g	= 235;
					r	= 235;
				} else{
					r	= (r == 0) ? 190 : 255;
					g	= (g == 0) ? 190 : 255;
					b	= (b == 0) ? 190 : 255;
				}
			} else{
				// Otherwise each channel moves 32 toward the middle: 255 becomes 223, 128 becomes
				// 160, and 0 stays 0. Pure black becomes gray 50 so fields still show against it.
				if( r == 255 ){
					r -= 32;
				} else if( r != 0 ){
					r += 32;
				}

				if( g == 255 ){
					g -= 32;
				} else if( g != 0 ){
					g += 32;
				}

				if( b == 255 ){
					b -= 32;
				} else if( b != 0 ){
					b += 32;
				}

				if((r == 0 ) && (g == 0 ) && (b == 0 ) ){
					b	= 50;
					g	= 50;
					r	= 50;
				}
			}

			// ColorS builds the derived color; c1 and c2 come from palette entries l1 + 2 and l2 +
			// 2.
			fl	= ColorS(r, g, b);
			ll	= Pantalla.TColorDes[Area.Color[4]];

			c1	= Pantalla.TColorDes[l1 + 2];
			c2	= Pantalla.TColorDes[l2 + 2];
		}

		ColorCaret	= ll;

		// Frame detection: vertical lines at x = 0 or x = TC mark left and right borders,
		// horizontal lines at y = 0 or y = TR mark top and bottom borders.
		if( columna ){
			tpc		= 0;
			boolean	min	= false, msu = false, mde = false, miz = false;
			for( int i = 0;i < Area.Linea.length;i++ ){
				if( Area.Linea[i].Xi == Area.Linea[i].Xf ){
					if( Area.Linea[i].Xi == 0 ){
						miz		= true;
					} else if( Area.Linea[i].Xi == Area.TC ){
						mde		= true;
					}
				}

				if( Area.Linea[i].Yi == Area.Linea[i].Yf ){
					if( Area.Linea[i].Yi == 0 ){
						msu		= true;
					} else if( Area.Linea[i].Yi == Area.TR ){
						min		= true;
					}
				}
			}


			// tpc 1 means all four borders, 3 means no top border and 5 means no bottom border;
			// any other combination leaves tpc 0 and no frame is drawn.
			if( miz && mde && msu && min ){
				tpc		= 1;	// 1 linea
			} else if( miz && mde && min ){
				tpc		= 3;	// 3 linea
			} else if( miz && mde && msu ){
				tpc		= 5;	// 5 linea
			}

			int	ra	=	0;
			int	tr	=	0;

			// rv becomes the row of the first input field and tr counts row changes among input
			// fields in array order, so fields listed out of row order can count a row twice.
			if( tpc > 0 ){
				rv		= -1;
				for( int i = 0;i < Area.Campo.length;i++ ){
					if(Area.Campo[i].Tipo == 2 ){
						if( rv == -1 ){
							ra	= rv	= Area.Campo[i].R;
							tr	= 1;
						}
						if( Area.Campo[i].R != ra ){
							ra	= Area.Campo[i].R;
							tr++;
						}
					}
				}

				// With a top border the first row is taken to be one higher; a first row still
				// above 0 leaves room for a header, turning tpc 1, 3 or 5 into 2, 4 or 6.
				if( msu ){
					rv--;
				}
				if( rv > 0 ){
					tpc++;
				}

				// dc centers the tr field rows in the area height, after removing a half-advance
				// margin at each edge. Layouts 1 and 5 move up by one row advance, and layouts
				// with a header also set dt so labels shift with it.
				int w	= SAvanceX / 2;
				switch(tpc){
					case 1:	// 1 línea
					case 3:	// 3 línea
					case 5:	// 5 línea
						dt		= 0;
						dc		= MuY(Area.TR) - 2 * w - 1 - MuY(tr);
						dc /= 2;
						dc += w + 1;
						if( tpc == 5 || tpc == 1 ){
							dc -= SAvanceY;
						}
					break;
					case 2:	// 2 línea
					case 4:	// 4 línea
					case 6:	// 6 línea
						dt		= w + 1;
						dc		= MuY(Area.TR) - 2 * w - MuY(rv) - 3 - MuY(tr);
						dc /= 2;
						dc += dt + 2;
						if( tpc == 6 || tpc == 2 ){
							dt -= SAvanceY;
							dc -= SAvanceY;
						}
					break;
				}

				// Header layouts get a band color: Area's color 1, or Area's background moved 32
				// per channel as above, with black becoming gray 32.
				if( tpc == 2 || tpc == 4 || tpc == 6 ){
					if(Area.Color[0] == Area.Color[1] ){
						int	r	=	Pantalla.TColorDes[Area.Color[0]].getRed();
						int	g	=	Pantalla.TColorDes[Area.Color[0]].getGreen();
						int	b	=	Pantalla.TColorDes[Area.Color[0]].getBlue();
						if( r == 255 ){
							r -= 32;
						} else if( r != 0 ){
							r += 32;
						}

						if( g == 255 ){
							g -= 32;
						} else if( g != 0 ){
							g += 32;
						}

						if( b == 255 ){
							b -= 32;
						} else if( b != 0 ){
							b += 32;
						}

						if((r == 0 ) && (g == 0 ) && (b == 0 ) ){
							b	= 32;
							g	= 32;
							r	= 32;
						}

						cfg	= ColorS(r, g, b);
					} else{
						cfg = Pantalla.TColorDes[Area.Color[1]];
					}
				} else{
					cfg = null;
				}
			}

			// Frame bevel colors come from Area's background whenever columna is set, even when
			// tpc stays 0.
			cc1 = ParmSis.SacarColInv(Area.Color[0] - 2, 1);
			cc2 = ParmSis.SacarColInv(Area.Color[0] - 2, 2);
		}

		// Clearing pv means Inicia runs again only when creafondo asks for it.
		pv = false;
	}

	@Override
	public void PintaI(Graphics g){

		// Colors and offsets are recomputed on the first paint and whenever creafondo is set;
		// Efecto(false) also runs in the second case.
		if( pv || creafondo ){
			Inicia();
		}
		if( creafondo ){
			Efecto(false);
		}

		PintaInicio(g);

		// Pintar los graficos si tpc > 0 sino saltamos!
		if((tpc > 0 ) && !Area.PLinR ){
			// Odd layouts draw a single beveled rectangle inset by half a horizontal advance; the
			// top sits 2 pixels higher than the side inset.
			if(tpc == 1 || tpc == 3 || tpc == 5 ){
				final int	x	=	SAvanceX / 2;
				final int	y	=	(SAvanceX / 2) - 2;
				final int	w	=	MuX(Area.TC) - 2 * x;
				final int	h	=	MuY(Area.TR, Area.ta) - 2 * y;

				g.setColor(cc2);
				g.drawLine(x, y, x + w, y);
				g.drawLine(x, y, x, y + h);

				g.setColor(cc1);
				g.drawLine(x, y + h, x + w, y + h);
				g.drawLine(x + w, y + h, x + w, y);
			}

			// Header layouts add a band SAvanceY + 3 pixels high, filled with cfg when set and
			// closed by a double dark-light line.
			if(tpc == 2 || tpc == 4 || tpc == 6 ){
				final int	x	=	SAvanceX / 2;
				final int	y	=	(SAvanceX / 2) - 2;
				final int	w	=	MuX(Area.TC) - 2 * x;
				final int	h	=	MuY(Area.TR, Area.ta) - 2 * y;

				if( cfg != null ){
					g.setColor(cfg);
					g.fillRect(x, y, w, SAvanceY + 3);
				}
				g.setColor(cc2);
				g.drawLine(x, y, x + w, y);
				g.drawLine(x, y, x, y + h);
				g.drawLine(x, y + SAvanceY + 3, x + w, y + SAvanceY + 3);

				g.setColor(cc1);
				g.drawLine(x, y + h, x + w, y + h);
				g.drawLine(x + w, y + h, x + w, y);
				g.drawLine(x, y + SAvanceY + 4, x + w, y + SAvanceY + 4);
			}


		}

		// With PLinR only the header band is drawn, 2 pixels narrower on each side, and it starts
		// 3 pixels lower when BitsL bit 0 is set.
		if((tpc > 0 ) && Area.PLinR ){
			if(tpc == 2 || tpc == 4 || tpc == 6 ){
				final int	x	=	SAvanceX / 2;
				final int	y	=	(SAvanceX / 2) - 2;
				final int	w	=	MuX(Area.TC) - 2 * x;

				int	h	=	0;
				if((Area.BitsL & 1) != 0 ){
					h	= 3;
				}

				if( cfg != null ){
					g.setColor(cfg);
					g.fillRect(x + 2, y + h, w - 4, SAvanceY + 3 - h);
				}
				g.setColor(cc2);
				g.drawLine(x + 2, y + h, x + w - 4, y + h);
				g.drawLine(x + 2, y + SAvanceY + 3, x + w - 4, y + SAvanceY + 3);

				g.setColor(cc1);
				g.drawLine(x + 2, y + SAvanceY + 4, x + w - 4, y + SAvanceY + 4);
			}
		}

		// Labels (Tipo 1) without bit 0x20 are drawn shifted by dt. Their own background is filled
		// only without a frame layout and when Area's label color differs from its background.
		for( int i = 0;i < Area.Campo.length;i++ ){
			if(Area.Campo[i].Tipo == 1 &&
				(Area.Campo[i].Ind &		0x20) == 0 ){
				int	x	=	MuX(Area.Campo[i].C);
				int	y	=	MuY(Area.Campo[i].R, Area.ta) + dt;

				if(Area.Color[0] != Area.Color[1] && !columna ){
					g.setColor(Pantalla.TColorDes[Area.Color[1]]);
					g.fillRect(x, y, MuX(Area.Campo[i].TC),MuY(Area.Campo[i].TR, Area.ta) );
				}
				g.setColor(Pantalla.TColorDes[Area.Color[2]]);
				g.drawString(Area.Campo[i].InfA, x,y + DesfBX);
			}
		}
	}


	@Override
	public synchronized void PintarArea(){
		// Drops the inherited mouse mark and clears Escribir before a full repaint.
		Escribir	= false;
		HayMarcarEsc	= false;
		repaint();
	}

	@Override
	public synchronized void ManejoCaret(int Op){
		// Ignored unless a read is in progress.
		if( !HayLec ){
			return;
		}

		// Op is a bit set handled in order: 1 toggles the blink phase, 2 hides and removes the
		// caret, 4 places it on the current field, 8 shows it. Example: 14 = 2 + 4 + 8 erases the
		// old caret, recomputes the position and shows it.
		if(((Op &		1) != 0 ) && Poner){
			if( Visible ){
				Visible		= false;
			} else{
				Visible		= true;
			}
			if( EsSINO && RSINO != null ){
				repaint(RSINO);
			} else{
				repaint(XCaret, YCaret, 3, DesfBX - 3);
			}
		}

		// Only the caret's old rectangle, or the check box bounds, is repainted, before EsSINO is
		// cleared so the right area is chosen.
		if(((Op &		2) != 0 ) && Poner){
			Poner		= false;
			Visible		= false;
			if( EsSINO && RSINO != null ){
				repaint(RSINO);
			} else{
				repaint(XCaret, YCaret, 3, DesfBX - 3);
			}
			EsSINO		= false;
		}

		// Bit 4 makes the caret eligible again and recomputes where it goes; it stays hidden until
		// bit 8 or a blink toggle.
		if((Op &		4) != 0 ){	// Normal
			Poner		= true;
			Visible		= false;
			Grueso		= true;
			EsSINO		= false;

			// A check box field uses its RSN box as caret; RSN is null until ProcesaSINO has
			// painted the field once, and the repaint calls then use the bar rectangle instead.
			if(((Area.Campo[ApCsL].Ind &		0x40) != 0) &&
				(Area.Campo[ApCsL].Ind &		0x20) == 0 ){
				EsSINO		= true;
				RSINO		= Area.Campo[ApCsL].RSN;
			} else{

				// The bar starts 2 pixels into the field, 3 pixels below the row top.
				XCaret	= 2 + MuX(Area.Campo[ApCsL].C);
				YCaret	= MuY(Area.Campo[ApCsL].R, Area.ta) + 3 + dc;

				int	pc	= Area.Campo[ApCsL].P1CD;
				int	lon;

				// For unmasked fields with the caret past the scroll offset, x advances by the
				// width of the visible text before the caret. A caret beyond the text adds one
				// space width per missing character: with "AB" and PosCaret 4, x grows by the
				// width of "AB" plus two space widths.
				if((PosCaret > 0) &&
					(PosCaret > pc) &&
					((Area.Campo[ApCsL].Ind &		1) == 0 ) ){

					String	SX;
					lon			= Area.Campo[ApCsL].InfA.length();
					if( PosCaret < lon ){
						SX	= Area.Campo[ApCsL].InfA.substring(pc, PosCaret);
					} else{
						SX	= Area.Campo[ApCsL].InfA.substring(pc, lon);
					}

					int	lonx	= FMTX.stringWidth( SX );
					if( PosCaret > lon ){
						SX	= new String(" ");
						lonx += FMTX.stringWidth( SX ) * (PosCaret - lon);
					}

					// In a scrolling field (TC != NC), once that width reaches the field width the
					// caret is pinned 7 pixels short of the right edge in thick form.
					if(( lonx >= (MuX(Area.Campo[ApCsL].TC - 1)) - 2) &&
						(Area.Campo[ApCsL].TC != Area.Campo[ApCsL].NC) ){
						XCaret += MuX(Area.Campo[ApCsL].TC) - 7;
						Grueso	= true;
					} else{
						XCaret += lonx;
						Grueso	= false;
					}
				}
			}
		}

		// Showing repaints only the caret area, so the rest of the form is not redrawn on each
		// blink.
		if(((Op &		8) != 0 ) && Poner){
			Visible		= true;
			if( EsSINO && RSINO != null ){
				repaint(RSINO);
			} else{
				repaint(XCaret, YCaret, 3, DesfBX - 3);
			}
		}
	}

	@Override
	public void InicioLectura(){
		// Resets the timer and range markers, then clears Leido and Enviado on every field and
		// calls PonerPorLeer(true) on each.
		Tiempo	= -1;
		ApCsU	= -1;
		ApCsS	= -1;
		ApCsE	= -1;
		for( int i = 0;i < Area.Campo.length;i++ ){
			Area.Campo[i].Leido		= false;
			Area.Campo[i].Enviado	= false;
			Area.Campo[i].PonerPorLeer(true);
		}
	}

	@Override
	public boolean Lectura(int ind, int ncar, byte[] Inf){
		// Any nonzero ind hands the same buffer to Modificacion, which uses a different layout.
		if( ind != 0 ){
			return Modificacion(ncar, Inf);
		}

		// Inf[0]	indicador de REVERSE
		// Buffer	ncar - 1 caracteres del 1..ncar

		// Extraemos cuales deberan ser lo campos Currents
		int		ApCsX	= 0;

		// Inf[0] is the reverse flag and each field follows as two bytes, so fewer than 5 bytes
		// cannot hold the two pairs read here.
		if( ncar < 5 ){
			return false;
		}


		// Example: ncar = 7 gives tc = 3 pairs after the flag byte.
		int	indr	= Inf[0];
		int	tc	= (ncar - 1) / 2;

		// In CXC mode, unless a mouse jump is pending, the end of the range is reset so it becomes
		// the last field listed.
		if(!MousePendiente && Pantalla.CXC ){
			ApCsU	= -1;
		}

		// Each pair holds a one-based field number in base 100: bytes 1 and 5 give 1 * 100 + 5 - 1
		// = index 104.
		for( int i = 0, j = 1;i < tc;j += 2, i++ ){
			ApCsX	= Inf[j] * 100 + Inf[j + 1] - 1;

			// Parsing stops with false at the first index that is out of range or not an input
			// field with Lem 1; earlier pairs have already been applied.
			if((ApCsX < 0 ) ||
				(ApCsX >= Area.Campo.length ) ||
				(Area.Campo[ApCsX] == null ) ||
				(Area.Campo[ApCsX].Tipo != 2 ) ||
				(Area.Campo[ApCsX].Lem != 1 ) ){
				return false;
			}

			// The first pair names the current field and the second the first field of the box;
			// the last one processed can extend ApCsU.
			if( i == 0 ){
				ApCsL	= ApCsX;
			}

			if( i == 1 ){
				ApCsP	= ApCsX;
			}

			Area.Campo[ApCsX].PonerPorLeer(false);
		}

		if( ApCsX > ApCsU ){
			ApCsU	= ApCsX;
		}

		// Reading starts at the beginning of the current field unless a pending mouse jump
		// restores a caret position.
		PosCaret	= 0;

		// A pending mouse jump to an earlier field completes here: if the server made the clicked
		// field current, the clicked caret position is restored and the fields after the listed
		// ones up to ApCsU get PonerPorLeer(false). ApCsS marks the field from which a move down
		// returns to ApCsE.
		if( MousePendiente ){
			if( ApCsM == ApCsL ){
				PosCaret	= PosCaretM;
				for( int j = ApCsX + 1;j <= ApCsU;j++ ){
					Area.Campo[j].PonerPorLeer(false);
				}
			}

			ApCsM	= -1;
			ApCsS	= ApCsL;
			MousePendiente	= false;
		}

		// Outside CXC mode the range ends at the last field still flagged PorLeer, found by
		// scanning backward.
		if( !Pantalla.CXC ){
			for( int i = Area.Campo.length - 1;i >= 0;i-- ){
				if( Area.Campo[i].PorLeer ){
					ApCsU	= i;
					break;
				}
			}
		}

		// MouseAvance
		if( MouseAvance ){
			// Avanzar campo a campo hasta llegar a SApCsL
			boolean	CanMA	=	false;
			// A forward mouse click beyond the previous range continues here: PonerInf(10) is
			// called once for each PorLeer field before the target, and the saved state is cleared
			// once the target lies within the range.
			if( ApCsL > SApCsU ){
				SApCsU	= ApCsU;
				for( int i = ApCsP;i <= ApCsU;i++ ){
					if( i >= SApCsL ){
						CanMA	= true;
						break;
					} else{
						if( Area.Campo[i].PorLeer ){
							PonerInf(10);
						}
					}
				}
			} else{
				CanMA	= true;
			}

			if( CanMA ){
				MouseAvance	= false;
				SApCsL	= -1;
				SApCsU	= -1;
			}
		}

		Insertar	= false;
		IndR		= false;

		// A nonzero reverse flag lets moving up from the first field end the read with code 90.
		if( indr != 0 ){
			IndR	= true;
		}

		if( Area.TL > 0 ){
			Tiempo	= Area.TL;
		}

		// This panel becomes the active one and takes focus; IndTFT is cleared before processing
		// so a stale exit code cannot end the new read.
		VSact	= this;
		requestFocus();
		IndTFT	= 0;
		EsModificacion	= false;
		PintarArea();
		ProcesarLectura(true);
		return true;
	}

	public boolean Modificacion(int ncar, byte[] Inf){

		int	ApCsX	= 0;

		// Without a flag byte, two pairs need at least 4 bytes; pairs start at Inf[0] and tc =
		// ncar / 2.
		if( ncar < 4 ){
			return false;
		}

		// Same base-100 field numbers as Lectura, but each field must have Lem 3 and is marked
		// PorLeer directly.
		int	tc	= ncar / 2;
		for( int i = 0, j = 0;i < tc;j += 2, i++ ){
			ApCsX	= Inf[j] * 100 + Inf[j + 1] - 1;

			if((ApCsX < 0 ) ||
				(ApCsX >= Area.Campo.length ) ||
				(Area.Campo[ApCsX] == null ) ||
				(Area.Campo[ApCsX].Tipo != 2 ) ||
				(Area.Campo[ApCsX].Lem != 3 ) ){
				return false;
			}

			if( i == 0 ){
				ApCsL	= ApCsX;
			}

			if( i == 1 ){
				ApCsP	= ApCsX;
			}

			Area.Campo[ApCsX].PorLeer	= true;
		}

		if( ApCsX > ApCsU ){
			ApCsU	= ApCsX;
		}

		PosCaret	= 0;

		MousePendiente	= false;
		Insertar		= false;
		IndR	= false;

		if( Area.TL > 0 ){
			Tiempo	= Area.TL;
		}

		VSact	= this;
		requestFocus();
		IndTFT	= 0;
		// EsModificacion changes CR and wrap-around rules in ProcesarLectura, and with
		// Pantalla.IF9 AceptarF9 is set as well.
		EsModificacion	= true;
		if( Pantalla.IF9 ){
			AceptarF9	= true;
		}

		PintarArea();
		ProcesarLectura(true);
		return true;
	}

	@Override
	public synchronized void ProcesarLectura(boolean IndOp){
		char	Dum		=	' ';
		// A call with IndOp false resumes a read in progress and returns when none is active;
		// IndOp true starts one.
		if((!IndOp ) && (!HayLec )){
			return;
		}

		if( IndOp ){
			HayLec	= true;
		}


		// Rutina General

		do{
			// When the queue is drained the caret is shown (14) unless a selection is active, and
			// the method returns with HayLec still set so the next call resumes.
			if( ApInfS >= ApInfE ){
				if( !HayMarcar ){
					ManejoCaret(14);
				}
				return;
			}

			if( Area.TL > 0 ){
				Tiempo		= Area.TL;
			}

			// 5 --> UP
			// 6 --> DOWN
			// 7 --> Goto

			int	IndFC	= 0;

			// Cualquier tecla que no sea de marcación quita la marca
			if( HayMarcar ){
				// Any code below 500 first drops an active selection; codes 500 and up are the
				// selection and clipboard commands.
				if( InfLec[ApInfS] < 500 ){
					ProcMarcar(1);
				}
			}

			// IndFC carries a field move for after the switch: 1 box start, 2 box end, 3 up, 4
			// down, 5 and 6 column search, 7 mouse goto.
			switch(InfLec[ApInfS]){
				case  0x03: // flecha Izquierda

					// Longitud NZERO
					if( PosCaret > 0 ){
						// Moving left past the first character becomes a move to the previous
						// field.
						PosCaret--;
						Area.Campo[ApCsL].Centrar(2, PosCaret, this, FMTX);
					} else{

						// Justificado
						IndFC	= 3;
					}
				break;

				case  0x04: // flecha Derecha

					// Longitud NZERO
					if( PosCaret < Area.Campo[ApCsL].NC - 1 ){
						PosCaret++;
						Area.Campo[ApCsL].Centrar(1, PosCaret, this, FMTX);
					} else{
						IndFC	= 4;
					}
				break;

				case 0x12:	// Siguiente campo
					IndFC		= 4;
				break;

				case 0x10:	// Ir al campo pulsado con el ratón
					IndFC		= 7;
				break;

				case 0x0a:	// CR

					// In CXC modify mode without IF9, CR ends the whole read (9) instead of going
					// to the next field.
					if( EsModificacion && Pantalla.CXC && !Pantalla.IF9 ){
						IndTFT	= 9;
					} else{
						IndFC		= 4;
					}
				break;

				case  0x1E: // inicio del campo
					PosCaret	= 0;
					Area.Campo[ApCsL].Centrar(3, PosCaret, this, FMTX);
				break;
				case  0x1F: // fin del campo
					PosCaret	= Area.Campo[ApCsL].InfA.length();
					Area.Campo[ApCsL].Centrar(4, PosCaret, this, FMTX);
				break;
				case  0x08: // Retroceso
					// Caso especial (PosCaret == 0)
					if( PosCaret == 0 ){
						// Backspace deletes the character before the caret and moves left; at
						// position 0 nothing happens.
						break;
					}
					Modificar(1, (PosCaret - 1), Dum);
					PosCaret--;
				break;
				case  0x13: // Delete
					Modificar(1, PosCaret, Dum);
				break;
				case  0x15: // F1..F9
				case  0x16: // F1..F9
				case  0x17: // F1..F9
				case  0x18: // F1..F9
				case  0x19: // F1..F9
				case  0x1A: // F1..F9
				case  0x1B: // F1..F9
				case  0x1C: // F1..F9
				case  0x1D: // F1..F9
					{
						// Function key codes 0x15..0x1D map to bits 0..8 of Area.BitsTF; an
						// enabled key ends the read with 1..9. Example: 0x17 gives i = 2, and if
						// bit 2 is set IndTFT becomes 3.
						int i	= InfLec[ApInfS] - 21;
						if( (Area.BitsTF & (1 << i)) != 0 ){
							IndTFT	= InfLec[ApInfS] - 20;
						}
					}
					break;


				case  0x01: // Movimiento entre campos
				case  0x02: // Movimiento entre campos
				case  0x05: // Movimiento entre campos
				case  0x06: // Movimiento entre campos

							// CASO GENERAL
					IndFC		= InfLec[ApInfS];
				break;
				case  0x14: // INSERT
					if( Insertar ){
						Insertar	= false;
					} else{
						Insertar	= true;
					}
					break;

				case  500: // MARCAR a la izquierda
					ProcMarcar(2);
					break;
				case  501: // MARCAR a la derecha
					ProcMarcar(3);
					break;

				case  400:
					IndTFT	= 70;
					break;

				case  0x0F:
					IndTFT	= -1;
					break;
				case  502: // PEGAR
					ProcMarcar(4);
					break;
				case  503: // CORTAR
					ProcMarcar(5);
					break;
				case  504: // MARCAR hasta el final
					ProcMarcar(6);
					break;
				case  505: // COPIAR
					ProcMarcar(7);
					break;
				case  506: // BORRAR todo el campo
					ProcMarcar(8);
					break;

				default: // Caracteres escribibles
					if(InfLec[ApInfS] >= 0x01 && InfLec[ApInfS] <= 0x06){
						IndFC	= InfLec[ApInfS];
						break;
					}
					if(InfLec[ApInfS] >= 21 && InfLec[ApInfS] <= 29){
						int i	= InfLec[ApInfS] - 21;
						if( (Area.BitsTF & (1 << i)) != 0 ){
							IndTFT		= InfLec[ApInfS] - 20;
						}
						break;
					}

					// Other control codes below 32 are ignored.
					if( InfLec[ApInfS] < 32 ){
						break;
					}

					// Insert mode shifts text right; otherwise the character at the caret is
					// overwritten.
					if( Insertar ){
						Modificar(2, PosCaret, InfLec[ApInfS]);
					} else{
						Modificar(3, PosCaret, InfLec[ApInfS]);
					}

					// The field's new text is compared with up to 8 strings in Area.CondEjec,
					// stopping at the first null; an exact match ends the read.
					for( int i	= 0;i < 8 && Area.CondEjec[i] != null;i++ ){
						if( Area.Campo[ApCsL].InfA.compareTo(Area.CondEjec[i]) == 0 ){
							IndTFT	= 9;
						}
					}
					PosCaret++;

					// Typing into the last position of the field moves on to the next field.
					if( PosCaret == Area.Campo[ApCsL].NC ){
						IndFC	= 4;
					}
				break;
			}

			// The code is consumed before any field move, so an early end leaves the following
			// codes queued.
			ApInfS++;
			// Before a move, a field holding ? ends the read, and so does / or \ outside modify
			// mode; IndFC 0 then cancels the move.
			if( IndFC > 0 ){
				// Un campo con "?", o con "/" o "\" fuera de modificación,
				// termina la lectura

				if((Area.Campo[ApCsL].InfA.compareTo("?") == 0 ) ||
					(!EsModificacion && Area.Campo[ApCsL].InfA.compareTo("/") == 0 ) ||
					(!EsModificacion && Area.Campo[ApCsL].InfA.compareTo("\\") == 0 ) ){
					IndTFT= 9;
					IndFC	= 0;
				}

				PosCaret	= 0;
				Insertar	= false;
				// Leaving a field scrolls it back to its start, except for a goto within the same
				// field.
				if((IndFC != 7 ) || (ApCsL != ApCsM ) ){
					Area.Campo[ApCsL].Centrar(3, PosCaret, this, FMTX);
				}

				switch(IndFC){
					case 1:
						// INICIO DE CAJA

						ApCsL	= ApCsP;
					break;
					case 2:
						// FIN DE CAJA

						ApCsL	= ApCsU;
					break;
					case 3:
						// UP (Centrar)

						if( ApCsL == ApCsP ){
							// Moving up from the first field ends the read with 90 when the
							// reverse flag is set, otherwise wraps to the last field; elsewhere it
							// goes to the nearest earlier PorLeer field and stays put when none
							// exists.
							if( IndR ){
								IndTFT	= 90;
							} else{
								ApCsL	= ApCsU;
							}
						} else{
							for( int ApCsX	= ApCsL - 1;ApCsX >= ApCsP;ApCsX-- ){
								if( Area.Campo[ApCsX].PorLeer ){
									ApCsL	= ApCsX;
									break;
								}
							}
						}
					break;
					case 4:
						// DOWN

						if( ApCsL == ApCsS ){
							// Moving down from the field reached by a mouse jump back returns to
							// the field that was current before the jump.
							ApCsS	= -1;
							ApCsL	= ApCsE;
						} else{
							// At the last field modify mode wraps to the first, CXC or BLA ends
							// the read, and otherwise it wraps; elsewhere the next PorLeer field
							// is taken.
							if((ApCsL == ApCsU ) && (EsModificacion )){
								ApCsL	= ApCsP;
							} else{
								if((ApCsL == ApCsU ) && (Pantalla.CXC || Pantalla.BLA )){
									IndTFT	= 9;
								} else{
									if((ApCsL == ApCsU ) && (!Pantalla.CXC )){
										ApCsL	= ApCsP;
									} else{
										for( int ApCsX	= ApCsL + 1;ApCsX <= ApCsU;ApCsX++ ){
											if( Area.Campo[ApCsX].PorLeer ){
												ApCsL	= ApCsX;
												break;
											}
										}
									}
								}
							}
						}
					break;
					case 5:	// Buscar hacia atrás un campo con el mismo inicio
							//	u contenido de la posición Horizontal de ApCsL
						if((ApCsL == ApCsP ) && (IndR )){
							IndTFT= 90;
						} else{
							// Searches for a PorLeer field whose columns C..C+NC-1 cover this
							// field's start column, wrapping from ApCsP to ApCsU once; i counts
							// the wraps and a second wrap gives up. Example: start column 10
							// matches a field at column 8 with NC 5.
							int	i	= 0;
							int	ColB	= Area.Campo[ApCsL].C;
							boolean	BuscarOtro	= true;

							for( int ApCsX	= ApCsL;BuscarOtro;){
								ApCsX--;

								if( ApCsX < ApCsP ){
									if( i > 0 ){
										BuscarOtro	= false;
										break;
									}
									i++;
									ApCsX	= ApCsU;
								}

								// The search stops at a match, so ApCsL changes only when a field
								// is found.
								if( Area.Campo[ApCsX].PorLeer &&
									Area.Campo[ApCsX].C <= ColB &&
									Area.Campo[ApCsX].C + 
										Area.Campo[ApCsX].NC - 1 >= ColB){

									BuscarOtro	= false;
									ApCsL	= ApCsX;
									break;
								}
							}
						}
					break;
					case 6:	// Buscar hacia adelante un campo con el mismo inicio
							//	u contenido de la posición Horizontal de ApCsL
						{
							int i				= 0;
							int ColB			= Area.Campo[ApCsL].C;
							boolean	BuscarOtro	= true;

							for( int ApCsX	= ApCsL;BuscarOtro;){
								ApCsX++;
								if( ApCsX > ApCsU ){
									if( i > 0 ){
										BuscarOtro	= false;
										break;
									}
									i++;
									ApCsX	= ApCsP;
								}

								if( Area.Campo[ApCsX].PorLeer &&
									Area.Campo[ApCsX].C <= ColB &&
									Area.Campo[ApCsX].C + 
										Area.Campo[ApCsX].NC - 1 >= ColB){

									BuscarOtro	= false;
									ApCsL	= ApCsX;
									break;
								}
							}
						}
					break;
					case 7:
						// GOTO

						if( MousePendiente ){
							// A jump back to an earlier field keeps the current one in ApCsE and
							// ends the read with 90; the next Lectura completes the jump through
							// MousePendiente.
							ApCsE	= ApCsL;
							ApCsL	= ApCsM;
							// Saltar con KEY
							IndTFT	= 90;
						} else{
							ApCsL	= ApCsM;
							PosCaret	= PosCaretM;
							Area.Campo[ApCsL].Centrar(6, PosCaret, this, FMTX);

							ApCsM	= -1;
						}
					break;
				}
			}
		} while((IndTFT == 0 ));

		// Code 9 means a normal end and is reported as 0.
		if( IndTFT == 9 ){
			IndTFT	= 0;
		}

		// Negative codes are mapped above 20: the -1 set by 0x0F becomes 21.
		if( IndTFT < 0 ){
			IndTFT	= 20 - IndTFT;
		}

		// The caret is removed, the timer stopped and the panel released, so the next Lectura must
		// start a new read.
		ManejoCaret(2);
		Tiempo	= -1;
		HayLec	= false;
		VSact	= null;
	}




	private void Modificar(int Op, int Pos, char Inf){

		int	LonC	=	Area.Campo[ApCsL].NC;
		// Positions outside 0..NC-1 are ignored.
		if( Pos < 0 ){
			return;
		}

		if( Pos > LonC - 1 ){
			return;
		}

		// One extra slot lets insertion shift the last character right before the length is capped
		// at NC.
		char[]	InfC	= new char[LonC + 1];
		int	Lon	= Area.Campo[ApCsL].InfA.length();

		Area.Campo[ApCsL].InfA.getChars(0, Lon, InfC, 0);

		// CeroLong marks a field that was empty, or becomes empty, and has a placeholder; it is
		// fully repainted because the placeholder can make the box wider.
		boolean	CeroLong	= false;
		if((Lon == 0 ) && (Area.Campo[ApCsL].csl != null )){
			CeroLong	= true;
		}

		// Operación
		switch(Op){
			case 1:

				// Eliminación de un carácter
				if( Pos < Lon ){
					// Delete shifts everything after Pos one place left; Pos at or past the end
					// changes nothing.
					for( int i	= Pos + 1;i < Lon;i += 1 ){
						InfC[i - 1]	= InfC[i];
					}
					if((--Lon == 0 ) && (Area.Campo[ApCsL].csl != null )){
						CeroLong	= true;
					}
				}
			break;

			case 2:

				// Insercción de un carácter
				if( Pos < Lon ){
					// Insert shifts the tail right; a full field drops its last character.
					// Example: NC 3 and "ABC" with X at 1 gives "AXB".
					for( int i	= Lon - 1;i >= Pos;i -= 1 ){
						InfC[i + 1]	= InfC[i];
					}

					// Insertion at or past the end falls through to replacement, which appends.
					if( Lon < LonC ){
						Lon++;
					}
					InfC[Pos]	= Inf;
					break;
				}

				// El último caso es un reemplazo!
			case 3:

				// Reemplazo de un carácter
				if( Pos > Lon - 1 ){
					// Replacing beyond the end pads with spaces: "AB" with X at position 4 becomes
					// "AB  X".
					for( int i = Lon;i < Pos;i += 1 ){
						InfC[i]	= ' ';
					}
					Lon		= Pos + 1;
				}
				InfC[Pos]	= Inf;
			break;
		}

		// A field that shows all NC characters repaints only from the old pixel position of Pos to
		// the wider of the old and new text widths.
		if( Area.Campo[ApCsL].TC == Area.Campo[ApCsL].NC ){
			// Si  TC == NC es muy sencillo
			// La nueva longitud del campo sera:

			// 1a	EL anterior InfA.length hasta el carácter Pos
			int LpTCi	= FMTX.stringWidth(Area.Campo[ApCsL].InfA);
			int LpPos	= LpTCi;

			if( Pos < Area.Campo[ApCsL].InfA.length() ){
				LpPos	= Pantalla.FMX.stringWidth( Area.Campo[ApCsL].InfA.substring(0, Pos) );
			}

			Area.Campo[ApCsL].InfA	= new String(InfC, 0, Lon);

			// 2a	EL nuevo InfA.length hasta el carácter Pos
			int	LpTCf	= Pantalla.FMX.stringWidth(Area.Campo[ApCsL].InfA);

			int	LpTC	= LpTCi;

			if( LpTCf > LpTCi ){
				LpTC	= LpTCf;
			}

			if( CeroLong ){
				repaint();
			} else{
				repaint(2 + MuX(Area.Campo[ApCsL].C) + LpPos,
					MuY(Area.Campo[ApCsL].R, Area.ta) + dc,
					2 + LpTC - LpPos,
					MuY(Area.Campo[ApCsL].TR, Area.ta) );
			}
		} else{
			// A scrolling field updates its text and its scroll offset under the CSX lock that
			// paintComponent also takes, then recenters on the caret.
			synchronized(Area.Campo[ApCsL].CSX){
				Area.Campo[ApCsL].InfA	= new String(InfC, 0, Lon);
				if( Op == 1 ){
					Area.Campo[ApCsL].Centrar(2, PosCaret - 1, this, FMTX);
				} else{
					Area.Campo[ApCsL].Centrar(1, PosCaret + 1, this, FMTX);
				}
			}
		}


		// Leido true and Enviado false make PasaLectura include this field in the next reply.
		Area.Campo[ApCsL].Leido	= true;

		// Puede producirse que sea el último caracter el que
		// nos indique que hay que volver a enviar!!
		Area.Campo[ApCsL].Enviado	= false;
	}


	private void	ProcMarcar(int Op){
		// Masked fields accept only clearing the whole field (8).
		if(((Area.Campo[ApCsL].Ind &		1) != 0 ) && (Op != 8 )){
			return;
		}

		int	Lon	=	Area.Campo[ApCsL].InfA.length();
		// An empty field allows only paste (4); the single & evaluates both sides, with the same
		// result.
		if( (Lon == 0) & (Op != 4) ){
			return;
		}

		switch(Op){
			case 1:

				// DESMARCAR

				// Marcación
				HayMarcar	= false;
				HayMarcarD	= false;
				// Centraje
				Area.Campo[ApCsL].Centrar(5, PosCaret, null, FMTX);
				ManejoCaret(4);
			break;

			case 2:
			case 3:

				// Ops 2 and 3 extend a selection left or right; the first step anchors it and
				// hides the caret.
				if( Op == 2 ){
					// PASO A LA IZQUIERDA
					if( HayMarcar ){

						// Trabajando sobre una marca
						PosMF--;
					} else{

						// Procesando por primera vez
						if( PosCaret == 0 ){
							return;
						}

						if( PosCaret > Lon ){
							return;
						}

						HayMarcar	= true;
						// A first step left selects the character before the caret, so a caret at
						// 0 or past the end selects nothing.
						PosMF	= PosMI	= PosCaret - 1;

						// Poner campo en MARCAR
						ManejoCaret(2);
					}

					// Centrar LA DERECHA DE LA MARCACION
					Area.Campo[ApCsL].Centrar(2, PosMF, null, FMTX);
				} else{

					// PASO A LA DERECHA
					if( HayMarcar ){

						// Trabajando sobre una marca
						PosMF++;
					} else{

						// Procesando por primera vez
						if( PosCaret > Lon - 1 ){
							return;
						}

						HayMarcar	= true;
						// A first step right selects the character under the caret.
						PosMF	= PosMI	= PosCaret;

						// Poner campo en MARCAR
						ManejoCaret(2);
					}

					// Centrar LA IZQUIERDA DE LA MARCACION
					Area.Campo[ApCsL].Centrar(1, PosMF, this, FMTX);
				}
			break;

			case 4:
			{

				// REEMPLAZAR

				// Aqui podrán entrar dos programas:

				// 1)	El programa de copiar del ClipBoard
				// 2)	El programa de Reeemplazar

				String	InfMarcarS	= null;
				// Reads plain text from the system clipboard and returns silently when it is
				// missing, has no string flavor or cannot be read.
				if( InfMarcarS == null ){
					Clipboard	cp	= Toolkit.getDefaultToolkit().getSystemClipboard();
					if( cp == null ){
						return;
					}

					Transferable	cd	= cp.getContents(cp);
					if( cd == null ){
						return;
					}

					if( !cd.isDataFlavorSupported(DataFlavor.stringFlavor) ){
						return;
					}


					try{
						InfMarcarS	= (String)cd.getTransferData(DataFlavor.stringFlavor);
					} catch( Exception e ){
						return;
					}

					// Aqui nos quedamos solo con los caracteres aceptados
					InfMarcarS	= Revisa(InfMarcarS);
				}

				int	LonM	= InfMarcarS.length();
				int	LonC	= Area.Campo[ApCsL].InfA.length();

				int	LonA	= LonC;

				// A caret beyond the text pastes after padding; InfC holds the prefix, any
				// padding, the pasted text, then the remaining suffix.
				if( PosCaret > LonA ){
					LonA = PosCaret;
				}

				char[]	InfC	= new char[LonA + LonM];

				// Es posible que CampoA tenga menos caracteres que
				// Posca. Además puede ser que Area.Campo[ApCsL].InfA.length () == 0
				if( (LonC > 0 ) & (PosCaret > 0) ){
					Area.Campo[ApCsL].InfA.getChars(
						0, (PosCaret < LonC) ? PosCaret : LonC, InfC, 0);
				}

				// Rellenar los espacios que pudieran faltar
				for( int i = LonC;i < LonA;i++ ){
					// Padding covers the gap between the old end of the text and the caret.
					InfC[i]	= ' ';
				}

				// Encaje de IniMark y IniMark + LonM
				InfMarcarS.getChars(0, LonM, InfC, PosCaret);

				// Encaje de IniMark + LonM  y  ultima posicion	
				if( PosCaret < LonC ){
					// Example: "ABCD" with caret 2 and pasted "xy" gives "ABxyCD".
					Area.Campo[ApCsL].InfA.getChars(
						PosCaret, LonC, InfC, PosCaret + LonM);
				}

				// The result is cut to NC, so with NC 5 the example becomes "ABxyC".
				LonC	= LonA + LonM;
				if( LonC > Area.Campo[ApCsL].NC ){
					LonC	= Area.Campo[ApCsL].NC;
				}

				// Campo listo se ha modificado!
				Area.Campo[ApCsL].InfA	= new String(InfC, 0, LonC);
				Area.Campo[ApCsL].Leido	= true;
				Area.Campo[ApCsL].Enviado	= false;

				// Centraje
				Area.Campo[ApCsL].Centrar(5, PosCaret, null, FMTX);
			}
			break;

			case 7:
			case 5:	// COPIAR
					// BORRAR
			{
				if( !HayMarcar ){
					return;
				}

				// Copy (7) and cut (5) both put the selected span on the clipboard; cut also
				// removes it. Example: "HELLO" with selection 1..3 copies "ELL" and cut leaves
				// "HO" with the caret at 1.
				int	ci	=	PosMI;
				int	cf	= PosMF;
				if( cf < ci ){
					ci	= PosMF;
					cf	= PosMI;
				}
				String	C1	=	null;
				String	C2	=	null;
				String	C3	=	null;
				// 1) Guardar como char[] en InfC
				int lon	= Area.Campo[ApCsL].InfA.length();
				char[]	InfC	= new char[lon];
				Area.Campo[ApCsL].InfA.getChars(0, lon, InfC, 0);

				// Calculamos en InfM[ ci-cf ]
				InfMarcar	= new String(InfC, ci, cf - ci + 1);

				// Copiar la marcación al portapapeles
				Clipboard	cp	= Toolkit.getDefaultToolkit().getSystemClipboard();
				// A null clipboard skips the copy, but the cut still proceeds.
				if( cp != null ){
					StringSelection	ss	= new StringSelection(InfMarcar);
					cp.setContents(ss, ss);
				}

				if( Op == 5 ){


					// Borramos!
					// Esto se hara de inmediato

					// 2) Creamos los tres substring.
					// InfC a 2 strings C1		0-ci-1
					//					 C2		MI-MF
					//					 C3		MF+1-lon-1
					if( ci > 0 ){
						C1	= new String(InfC, 0, ci);
					}

					if( cf + 1 < lon ){
						C3	= new String(InfC, cf + 1, lon - cf - 1); 
					}

					// C2 is reused for the result: prefix plus suffix, or whichever exists, or
					// empty when the whole text was selected.
					C2	= new String();
					if((C1 != null ) & (C3 != null )){
						C2	= C1 + C3;
					}

					if((C1 != null ) & (C3 == null )){
						C2	= C1;
					}

					if((C1 == null ) & (C3 != null )){
						C2	= C3;
					}


					// After a cut the caret lands where the removed span started.
					PosCaret	= ci;
					Area.Campo[ApCsL].InfA	= C2;
					Area.Campo[ApCsL].Leido	= true;
					Area.Campo[ApCsL].Enviado	= false;
				}


				// Eliminamos la Marcación !!
				HayMarcar	= false;

				// Centraje
				Area.Campo[ApCsL].Centrar(5, PosCaret, null, FMTX);
				ManejoCaret(4);
			}
			break;

			case 6:

				// Marcar hasta FINAL DE CAJA
				if( HayMarcar ){
					// Extending to the end keeps the lower end as anchor; without a selection it
					// starts at the caret, which must be within the text.
					if( PosMI > PosMF ){
						PosMI	= PosMF;
					}
					PosMF	= Lon - 1;
				} else{
					if( PosCaret > Lon - 1 ){
						return;
					}

					HayMarcar	= true;
					PosMI	= PosCaret;
					PosMF	= Lon - 1;

					// Poner campo en MARCAR
					ManejoCaret(2);
				}

				// Aqui hay que centrar todo el campo
				// con FinCampo a la derecha!
				// Centraje
				Area.Campo[ApCsL].Centrar(4, PosMF, this, FMTX);
			break;
			case 8:

				// BORRADO COMPLETO
				PosCaret	= 0;
				// Clears the field completely, including masked ones, and drops any selection.
				Area.Campo[ApCsL].InfA	= new String();
				Area.Campo[ApCsL].Leido	= true;
				Area.Campo[ApCsL].Enviado	= false;

				HayMarcar	= false;
				ManejoCaret(4);
				Lon = 0;
			break;
		}

		// Asegurarnos que la Marcación es correcta
		if( PosMF < 0 ){
			// PosMF is clamped into 0..Lon-1; for an empty field it ends at -1.
			PosMF		= 0;
		}
		if( PosMF > Lon - 1 ){
			PosMF	= Lon - 1;
		}

		// Repaints the whole field box, including any placeholder width from SacarTC.
		repaint(MuX(Area.Campo[ApCsL].C),
			MuY(Area.Campo[ApCsL].R, Area.ta) + dc,
			MuX(SacarTC(ApCsL)),
			MuY(Area.Campo[ApCsL].TR, Area.ta) );
	}

	public String Revisa(String SR){

		// Revisar la aceptación de una cadena SR recibida del
		// portapapeles
		char[]	TC	=	{
			'á', 'é', 'í', 'ó', 'ú', 'ñ', 'Ñ',
			'?', '!', '"', '#', '$', '%', '&', '/', '(', ')', '=', '<', '>', ' ',
			'*', '+', ',', '.', '-', ';', ':', '_', '@' };

		// Keeps only characters from the table above plus ASCII letters and digits; others such as
		// tabs, line breaks or other accented letters are dropped. Example: "A\tb-1\n" gives
		// "Ab-1".
		int	lon		=	SR.length();
		char[]	SRS	= new char[lon];
		int k		= 0;
		char	SRE	= ' ';
		int		j	= 0;

		for( int i = 0;i < lon;i++ ){
			SRE	= SR.charAt(i);
			// 1) Revisar los caracteres especiales

			for( j = 0;j < TC.length;j++ ){
				if( TC[j] == SRE ){
					SRS[k++]	= SRE;
					break;
				}
			}

			// 2) Los mayúsculas minúsculas
			if( SRE >= 'A' && SRE <= 'Z' ){
				// Table characters and letters or digits do not overlap, so each kept character is
				// written once.
				SRS[k++]	= SRE;
			} else if( SRE >= 'a' && SRE <= 'z' ){
				SRS[k++]	= SRE;
			} else if( SRE >= '0' && SRE <= '9' ){
				SRS[k++]	= SRE;
			}
		}

		return new String(SRS, 0, k);
	}

	@Override
	public int PasaLectura(byte[] Buf){

		// Bytes 0..6 are a header filled in at the end; field records start at byte 7.
		int	k	=	7;
		int totc	= 0;
		for( int i = ApCsP;i <= ApCsU;i++ ){
			// Only fields still to be read that were edited and not yet sent are packed; each is
			// then marked sent and no longer PorLeer.
			if((Area.Campo[i].PorLeer ) && (Area.Campo[i].Leido ) && (!Area.Campo[i].Enviado) ){
				Area.Campo[i].PorLeer	= false;
				Area.Campo[i].Enviado	= true;

				// Each record is the one-based field number in base 100, a one-byte length, then
				// the text bytes passed through Sisinf.ConvX. Example: index 4 holding "AB" gives
				// 0, 5, 2 and two bytes, moving k from 7 to 12.
				Buf[k]		= (byte)	((i + 1) / 100);
				Buf[k + 1]	= (byte)	((i + 1) % 100);

				// The length is that of the default-charset encoding, stored in one byte.
				final int ncar	= Area.Campo[i].InfA.getBytes().length;
				Buf[k + 2]	= (byte)ncar;


				k += 3;

				final byte[]	TBuf	= Area.Campo[i].InfA.getBytes();
				for( int j = 0;j < ncar;j++,k++ ){
					Buf[k]	= Sisinf.ConvX(TBuf[j]);
				}
				totc++;
			}
		}

		//	Longitud total del mensaje
		Buf[0]	= (byte)(k / 100);
		// Header: total length k in base 100, the current field's one-based number, the exit code
		// IndTFT, and the record count, each count as two base-100 bytes.
		Buf[1]	= (byte)(k % 100);

		//	POSICIÓN DEL CURSOR
		Buf[2]	= (byte)	((ApCsL + 1) / 100);
		Buf[3]	= (byte)	((ApCsL + 1) % 100);

		//	FLECHA PULSADA
		Buf[4]	= (byte)IndTFT;

		// Campos que lleva
		Buf[5]	= (byte)(totc / 100);
		Buf[6]	= (byte)(totc % 100);

		// k is the number of bytes used in Buf.
		return k;
	}

	private String Val(int v, int siglo){
		String	r	= new String();
		// With siglo 1 the year keeps only its last two digits: 2023 gives 23 and 1987 gives 87.
		if( siglo == 1 ){
			if( v > 1999 ){
				v	-= 2000;
			} else{
				v	-= 1900;
			}
		}
		// Values below 10 get a leading zero, so 5 gives 05.
		if( v < 10 ){
			r	= "0" + String.valueOf(v);
		} else{
			r	= String.valueOf(v);
		}
		return r;
	}


	private void CapFecha(int i, int x, int y){
		// The dialog is modal, so its constructor returns only after it is confirmed or closed,
		// with dfx already set.
		new Fecha(x, y, Area.Campo[i].InfA, Area.Campo[i].TC);
		if( dfx != -1 ){
			Area.Campo[i].InfA	= new String();
			// Fields up to 7 columns get a six-digit day-month-year value; wider fields get
			// slashes between the three two-digit parts.
			if( Area.Campo[i].TC <= 7 ){
			Area.Campo[i].InfA		=
				Val(dfx, 0) + Val(mfx, 0) + Val(afx, 1);
			} else{
			Area.Campo[i].InfA		=
				Val(dfx, 0) + "/" + Val(mfx, 0) + "/" + Val(afx, 1);
			}
			Area.Campo[i].Leido	= true;
			repaint();
			PonerInf(18);
		}
		// The field is marked read, repainted and reported with PonerInf(18); Sisinf.PAN is made
		// visible whether or not a date was chosen.
		Sisinf.PAN.setVisible(true);
	}

	/**
	 * Modal picker with day, month and year combo boxes and a confirm button; its constructor
	 * shows it and blocks until it is disposed.
	 */
	class Fecha extends JDialog implements ActionListener{
		private static final long serialVersionUID = 1L;
		private JComboBox	ld,	lm,	la;
		private JButton		bt;
		/**
		 * lc is the target field width, which selects the year range; da is the number of items
		 * currently in the day list.
		 */
		private int			lc, da;
		/**
		 * Start of the 100-year window used for two-digit years, 79 years before the current year.
		 */
		private int			a0	= Calendar.getInstance().get( Calendar.YEAR ) - 79;	// Primer año de dos dígitos

		/**
		 * Resizes the day list to the length of month m in year a and selects day index d, clamped
		 * to the new length.
		 */
		void RevMes(int d, int m, int a){

			// Revisar el mes e inicializar el día
			int ds[]	= { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
			// m is a zero-based month index into the table.
			int dm		= ds[m];

			// For February a century year that is not a multiple of 400 is moved off the 4-year
			// cycle, then a is stepped by 4 toward 2004; it lands on 2004 only for a leap year.
			// Example: 2000 reaches 2004 and gives 29, 1900 becomes 1901 and ends at 2005, giving
			// 28.
			if( m == 1 ){
				if( a % 100 == 0 && a % 400 != 0 ) a++;	// Año secular que no es bisiesto
				if( a <= 2004 ){
					while( a < 2004 ) a	+= 4;
				} else{
					while( a > 2004 ) a	-= 4;
				}
				if( a == 2004 ) dm	= 29;
			}

			// When the list already has the right length only the day is selected.
			if( da == dm ){
				ld.setSelectedIndex( d );
				return;
			}

			// Days are appended one by one up to the new length, or removed from the end; going
			// from 31 to 28 removes the items at indexes 30, 29 and 28.
			if( dm > da ){
				while( da != dm ){
					da++;
					ld.insertItemAt(String.valueOf(da), da - 1);
				}
			} else{
				while( da != dm ){
					da--;
					ld.removeItemAt(da);
				}
			}

			// A day past the new end is moved to the last day: index 30 in a 28-day month becomes
			// 27.
			if( (d + 1) > da ){
				d = da - 1;
			}
			ld.setSelectedIndex( d );
		}

		/**
		 * Returns today unless vi holds a valid 6-byte value of digits, or an 8-byte value of
		 * digits with a space, - or / at positions 2 and 5.
		 */
		Calendar FechaIni(String vi){

			// Devolveremos la fecha Actual a no ser que venga
			// con otra fecha VALIDA !!

			Calendar	c	= Calendar.getInstance();

			// Que venga con dato
			if( vi != null ){

				// Tiene que tener 6 u 8 datos
				byte[] s = vi.getBytes();


				// Byte values 48..57 are digits; 32, 45 and 47 are the allowed separator bytes.
				if( s.length == 6 || s.length == 8 ){
					boolean EB	= true;

					if( s.length == 6 ){
						for( int k = 0;k < 6;k++ ){
							if( s[k]   < 48 ||
								s[k] > 57 ){
								EB	= false;
							}
						}
					}


					if( s.length == 8 ){
						for( int k = 0;k < 8;k++ ){
							if( k == 2 || k == 5 ){
								if( s[k] != 32 &&
									s[k] != 45 &&
									s[k] != 47 ){
									EB	= false;
								}
							} else{
								if( s[k]   < 48 ||
									s[k] > 57 ){
									EB	= false;
								}
							}
						}
					}



					// Si EB == true se podra recuperar!
					if( EB ){
						// Day, month and year are two bytes each; a separator byte is skipped when
						// present.
						byte	[]d	= new byte[2];
						byte	[]m	= new byte[2];
						byte	[]a	= new byte[2];

						int	j	= 0, i = 0;
						do{
							d[i++] = s[j++];
						} while( i < 2 );

						if( s[j] < 48 || s[j] > 57 ){
							j++;
						}

						i = 0;
						do{
							m[i++] = s[j++];
						} while( i < 2 );

						if( s[j] < 48 || s[j] > 57 ){
							j++;
						}


						i = 0;
						do{
							a[i++] = s[j++];
						} while( i < 2 );

						String	sd	= new String(d);
						String	sm	= new String(m);
						String	sa	= new String(a);

						// Digits cannot fail to parse here, so the catch only guards the
						// conversion; the month is made zero-based for Calendar.
						try{
							int	id	= new Integer(sd);

							int im	= new Integer(sm);
							im--;

							int ia	= new Integer(sa);

							// The two-digit year is placed in a0's century, then moved one century
							// later when it falls before a0. Example: if a0 ends in 46, 50 stays
							// in that century while 45 moves to the next.
							ia	+= a0 - a0 % 100;
							if( ia < a0 ) ia	+= 100;

							c.set(ia, im, id);
						} catch( NumberFormatException e ){
						}
					}
				}
			}
			return c;
		}

		/**
		 * The dialog is placed at the field's position inside the frame and pulled back so it
		 * stays within the frame's bounds.
		 */
		Fecha(int xx, int yy, String vi, int lc){
			super(JF, "Capturar una fecha", true);

			super.setResizable(false);

			final	String	[]d	=	{ " 1", " 2", " 3", " 4", " 5", " 6", " 7", " 8", " 9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" };
			final	String	[]m	=	{ "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre" };
			final	Integer[]a;

			Icon	ic	= null;
			this.lc	= lc;

			// Fields up to 7 columns list the 100 years from a0; wider fields list 1900 to 2099,
			// so the year index is the year minus the first listed year.
			if( lc <= 7 ){
				a	= new Integer[100];
				for( int i = 0;i < 100;i++ ){
					a[i]	= new Integer(a0 + i);
				}
			} else{ // 1900-2099
				a	= new Integer[200];
				for( int i = 0;i < 200;i++ ){
					a[i]	= new Integer(1900 + i);
				}
			}

			// The confirm button shows OK.gif when that resource exists and stays without an icon
			// otherwise.
			final URL	imgURL	= Sisinf.class.getResource("OK.gif");
			if( imgURL != null ){
				ic	= new ImageIcon(imgURL);
			}

			// VS principal zombie!
			JF.setEnabled(false);

			getContentPane().setLayout(null);

			Insets	in	=	JF.getInsets();

			// Area's position in pixels plus the frame insets and origin convert field coordinates
			// to screen coordinates.
			int	xa	= MuX(Area.C);
			int	ya	= MuY(Area.R);
			Rectangle	r	= JF.getBounds();

			FontMetrics	fm	= getFontMetrics(getFont());
			int w1			= 30 + fm.stringWidth("22");
			int w2			= 30 + fm.stringWidth("Septiembre");
			int w3			= 30 + fm.stringWidth("9999") + 5;
			int w			= 5 + w1 + 5 + w2 + 5 + w3 + 5
				+ in.left + in.right + 30;

			int	h			= 30 + in.bottom + in.top;
			int	x			= xx + xa + in.left + r.x;
			int	y			= yy + ya + in.top + r.y;

			if( x + w > r.x + r.width ){
				x	= r.x + r.width - w;
			}

			if( y + h > r.y + r.height ){
				y	= r.y + r.height - h;
			}

			this.setBounds(x, y, w, h);

			x	= 5;

			ld	= new JComboBox<String>(d);
			this.getContentPane().add(ld);
			ld.setBounds(5, 5, w1, 20);

			x	+= 5 + w1;
			lm	= new JComboBox<String>(m);
			this.getContentPane().add(lm);
			lm.setBounds(x, 5, w2, 20);

			x	+= 5 + w2;
			la	= new JComboBox<Integer>(a);
			this.getContentPane().add(la);
			la.setBounds(x, 5, w3, 20);

			x	+= 5 + w3;

			bt	= new JButton(ic);
			this.getContentPane().add(bt);
			bt.setBounds(x, 5, 20, 20);

			ld.setBackground(Color.white);
			lm.setBackground(Color.white);
			la.setBackground(Color.white);

			// INICIALIZACION
			da		= 31;

			// da starts at 31, matching the 31 day strings, so RevMes only trims the list to the
			// initial month.
			Calendar	dt	= FechaIni(vi);

			RevMes(dt.get( Calendar.DAY_OF_MONTH ) - 1,
				dt.get( Calendar.MONTH ),
				dt.get( Calendar.YEAR ) );

			lm.setMaximumRowCount(12);
			lm.setSelectedIndex(dt.get( Calendar.MONTH ));
			// The year item is selected by offset from the first listed year.
			if( lc <= 7 ){
				la.setSelectedIndex(dt.get( Calendar.YEAR ) - a0);
			} else{
				la.setSelectedIndex(dt.get( Calendar.YEAR ) - 1900);
			}

			// LISTENERES
			lm.addActionListener(this);
			// Listeners are added after the initial selection so setting it up does not run RevMes
			// again.
			la.addActionListener(this);
			ld.addActionListener(this);
			bt.addActionListener(this);

			setFocusable(true);
			addWindowListener(new DlgFecha());
			// Showing a modal dialog blocks here until dispose, which happens on confirm or on
			// closing.
			setVisible(true);
		}

		@Override
		public void actionPerformed(ActionEvent e){
			Object ob = e.getSource();
			// A month or year change resizes the day list and keeps the chosen day where possible.
			if( ob == lm || ob == la ){
				int d = ld.getSelectedIndex();
				int m = lm.getSelectedIndex();
				int a;
				if( lc <= 7 ){
					a = la.getSelectedIndex() + a0;
				} else{
					a = la.getSelectedIndex() + 1900;
				}

				RevMes( d, m, a );
			} else if( ob == bt ){
				// Confirm stores a one-based day and month and the full year, then disposes and
				// re-enables the frame.
				dfx		= ld.getSelectedIndex() + 1;
				mfx		= lm.getSelectedIndex() + 1;
				if( lc <= 7 ){
					afx		= la.getSelectedIndex() + a0;
				} else{
					afx		= la.getSelectedIndex() + 1900;
				}
				dispose();
				JF.setEnabled(true);
			}
		}

		class DlgFecha extends WindowAdapter{
			@Override
			public void windowClosing(WindowEvent e){
				// Closing the window sets dfx to -1 so CapFecha leaves the field unchanged.
				dfx	= -1;
				dispose();
				JF.setEnabled(true);
			}
		}
	}

	class RCTMouseEvM extends MouseMotionAdapter{

		@Override
		public void mouseMoved(MouseEvent e){

			// While reading, the cursor changes to Pantalla.TipoCursor[1] over any field in the
			// read range that can be typed into, meaning one without bit 0x40 or with 0x20.
			if( !HayLec ){
				return;
			}

			int x = e.getX();
			int y = e.getY();

			for( int i	= ApCsP;i <= ApCsU;i++ ){
				// Hit tests compare the pointer, relative to the field's top-left corner, with the
				// field's pixel width and row height, both edges included.
				if(Area.Campo[i].PorLeer &&
					((Area.Campo[i].Ind &		0x40) == 0 ||
					(Area.Campo[i].Ind &		0x20) != 0 ) ){
					int X	= x;
					int Y	= y;
					X		-= MuX(Area.Campo[i].C);
					Y		-= MuY(Area.Campo[i].R, Area.ta) + dc;
					if( (X >= 0) &&
						(Y >= 0) &&
						(X <= MuX(Area.Campo[i].TC)) &&
						(Y <= MuY(Area.Campo[i].TR, Area.ta)) ){

						setCursor(Pantalla.TipoCursor[1]);
						return;
					}
				}
			}
			setCursor(Pantalla.TipoCursor[0]);
		}

		@Override
		public void mouseDragged(MouseEvent e){
			// Outside a read, drags work on visible fields with Lem 2: button 1 marks text and
			// button 3 scrolls it.
			if( !HayLec ){
				// Aquí buscaos si se esta pulsando sobre un campo ESCRIBIBLE!
				if( !isVisible() ){
					return;
				}

				int x = e.getX();
				int y = e.getY();
				for( int i	= 0;i < Area.Campo.length;i++ ){

					// PosCampo gives the character index under the pointer, or -1 outside the
					// text, which ends the drag step.
					if(Area.Campo[i].Tipo == 2 && Area.Campo[i].Lem == 2 ){
						int X	= x;
						int Y	= y;
						X		-= MuX(Area.Campo[i].C);
						Y		-= MuY(Area.Campo[i].R, Area.ta) + dc;
						if( (X >= 0) &&
							(Y >= 0) &&
							(X <= MuX(Area.Campo[i].TC)) &&
							(Y <= MuY(Area.Campo[i].TR, Area.ta)) ){

							if((e.getModifiersEx() &	MouseEvent.BUTTON1_DOWN_MASK) != 0 ){
								int PosD	= Area.Campo[i].PosCampo(X, FMTX);
								if( PosD == -1 ){
									return;
								}

								// Si la marcación previa es de otro campo se anula

								if((ApCME != i) ||
									(AMarcar != Area ) ){
									// A drag in a different field or Area than the current mark
									// drops that mark and repaints the field it was on.
									HayMarcarEsc	= false;
									if( ApCME != -1 ){
										repaint(
											MuX(AMarcar.Campo[ApCME].C),
											MuY(AMarcar.Campo[ApCME].R, AMarcar.ta) + dc,
											MuX(AMarcar.Campo[ApCME].TC),
											MuY(AMarcar.Campo[ApCME].TR, AMarcar.ta) );
									}
								}



								// After a release (TermOPmar) a new drag that starts inside the
								// old mark keeps extending it; one that starts outside starts a
								// new mark.
								if( HayMarcarEsc && TermOPmar ){
									TermOPmar	= false;
									if( PosMEI <= PosMEF ){
										if((PosD < PosMEI ) ||
											(PosD > PosMEF ) ){
											HayMarcarEsc	= false;
										}
									} else{
										if((PosD < PosMEF ) ||
											(PosD > PosMEI ) ){
											HayMarcarEsc	= false;
										}
									}
								}

								// A new mark is anchored at the pointer and recorded with its Area
								// and panel so paintComponent can highlight it.
								if( !HayMarcarEsc ){
									HayMarcarEsc = true;
									TermOPmar	= false;
									AMarcar		= Area;
									ApCME		= i;
									PosMEF		= PosD;
									PosMEI		= PosD;
									RCMarcar	= RCAct;
									// ESTA ES LA PRIMERA VEZ QUE ENTRA
									repaint(
										MuX(Area.Campo[ApCME].C),
										MuY(Area.Campo[ApCME].R, Area.ta) + dc,
										MuX(Area.Campo[ApCME].TC),
										MuY(Area.Campo[ApCME].TR, Area.ta) );
									return;
								}

								// Later drag steps move only the free end and recenter the field
								// so that end stays visible.
								PosMEF	= PosD;
								// Centramos toda la cadena!
								Area.Campo[ApCME].Centrar(6, PosMEF, null, FMTX);

								repaint(
									MuX(Area.Campo[ApCME].C),
									MuY(Area.Campo[ApCME].R, Area.ta) + dc,
									MuX(Area.Campo[ApCME].TC),
									MuY(Area.Campo[ApCME].TR, Area.ta) );
								// Tal como se mueva el raton se hacen cambios en la marcación
								return;
							}

							// Button 3 scrolls by the drag distance in characters: moving 3
							// characters right calls Ajustar(3) three times, moving left uses
							// Ajustar(4).
							if((e.getModifiersEx() &			MouseEvent.BUTTON3_DOWN_MASK) != 0 ){
								int PosD	= Area.Campo[i].PosCampo(X, FMTX);
								if( PosD == -1 ){
									return;
								}

								// Sustraemos la Pos Caret! de la fijación previa de localización
								PosD -= Area.Campo[i].P1CD;

								// Scrolling continues only while the button stays down and in the
								// same field; a drag into another field cancels it.
								if((HayPosEsc ) && (!TermOPpos )){
									// Tiene que ser APos == Esto Area

									if((ApCPE == i ) && (APos == Area )){
										int dif = PosD - PosPEX;
										PosPEX	= PosD;
										if( dif > 0 ){
											for( int j = 0;j < dif;j++ )Area.Campo[ApCPE].Ajustar(3, FMTX);
										} else{
											dif = -dif;
											for( int j = 0;j < dif;j++ )Area.Campo[ApCPE].Ajustar(4, FMTX);
										}
										repaint(
											MuX(Area.Campo[ApCPE].C),
											MuY(Area.Campo[ApCPE].R, Area.ta) + dc,
											MuX(Area.Campo[ApCPE].TC),
											MuY(Area.Campo[ApCPE].TR, Area.ta) );
										return;
									}
									HayPosEsc	= false;
									return;
								}

								// The first step only records the field and start position;
								// nothing moves yet.
								HayPosEsc	= true;
								TermOPpos	= false;
								ApCPE		= i;
								APos		= Area;
								RCPos		= RCAct;
								PosPEX		= PosD;
								return;
							}
						}
					}
				}
				return;
			}

			// Estudiar si en HayMarcarD hay campos "PorLeer"
			if( !HayMarcarD & HayMarcar ){
				// A selection made from the keyboard ignores drags.
				return;
			}

			// While reading, only button 1 drags select text, and only in fields in the read range
			// still flagged PorLeer.
			if((e.getModifiersEx() &	MouseEvent.BUTTON1_DOWN_MASK) == 0 ){
				return;
			}

			int x = e.getX();
			int y = e.getY();

			for( int i	= ApCsP;i <= ApCsU;i++ ){
				if( Area.Campo[i].PorLeer ){
					int X	= x;
					int Y	= y;
					X		-= MuX(Area.Campo[i].C);
					Y		-= MuY(Area.Campo[i].R, Area.ta) + dc;
					if( (X >= 0) &&
						(Y >= 0) &&
						(X <= MuX(Area.Campo[i].TC)) &&
						(Y <= MuY(Area.Campo[i].TR, Area.ta)) ){

						int PosD	= Area.Campo[i].PosCampo(X, FMTX);
						if( PosD == -1 ){
							return;
						}



						// The first drag step records the field and the anchor position without
						// changing anything visible.
						if( !HayMarcarD ){
							HayMarcarD	= true;
							ApCsD		= i;
							PosMI		=
							PosMF		= PosD;

							return;
						}

						// Ya hemos estado!
						// PosD		--> Pos hasta la que se marca

						// Inicio de la Marcación
						// Si están en el mismo campo ni mirar para atras

						if( ApCsD != i ){

							// Cancelar marcación
							if( HayMarcar ){
								// Dragging into another field cancels the selection and the drag.
								ProcMarcar(1);
							}

							HayMarcarD	= false;
							return;
						}

						// Steps that cross back over the anchor against the current direction are
						// ignored.
						if( (PosD < PosMI) & (PosMI < PosMF) ){
							return;
						}
						if( (PosD > PosMI) & (PosMF < PosMI) ){
							return;
						}

						// Ahora se considera a NO
						if( !HayMarcar ){
							// The first real extension moves the caret to this field by passing 16
							// to PonerInf, 0x10 being the goto code in ProcesarLectura; PosCaretM
							// is the anchor, or one past it when dragging left.
							if( PosD >= PosMI ){
								PosCaretM	= PosMI;
							}
							if( PosD < PosMI ){
								PosCaretM	= PosMI + 1;
							}

							// Situamos el cursor en PosCaret
							ApCsM	= i;
							PonerInf(16);
							HayMarcar	= true;
							ManejoCaret(2);
						}


						// The moving end follows the pointer and the field is recentered on it
						// before repainting.
						PosMF	= PosD;

						// Centramos toda la cadena!
						Area.Campo[ApCsD].Centrar(6, PosMF, null, FMTX);

						// Tal como se mueva el raton se hacen cambios en la marcación
						repaint(
							MuX(Area.Campo[ApCsD].C),
							MuY(Area.Campo[ApCsD].R, Area.ta) + dc,
							MuX(Area.Campo[ApCsD].TC),
							MuY(Area.Campo[ApCsD].TR, Area.ta) );
						return;
					}
				}
			}
		}
	}

	/**
	 * Handles button releases, pointer exit and clicks for both reading and display-only use.
	 */
	class RCTMouseEv extends MouseAdapter{

		@Override
		public void mouseReleased(MouseEvent e){
			// Release finishes the current drag mark and scroll, so the next drag decides afresh
			// whether to continue them.
			TermOPmar	= true;
			TermOPpos	= true;
		}

		@Override
		public void mouseExited(MouseEvent e){
			setCursor(Pantalla.TipoCursor[0]);
		}

		@Override
		public void mouseClicked(MouseEvent e){
			int x = e.getX();
			int y = e.getY();

			// A button 1 click on a visible panel with no read in progress goes to the else
			// branch; every other click is handled only while reading and with no mouse goto
			// pending.
			if(!( (isVisible() ) && (!HayLec ) && (e.getButton() == MouseEvent.BUTTON1 ) ) ){
				if( HayLec && ApCsM == -1 ){
					// Compleción por doble click

					if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 ){
						// A double click on a check box field jumps to it, then makes two PonerInf
						// calls whose values depend on whether it now holds SI.
						for( int i	= ApCsP;i <= ApCsU;i++ ){
							if( Area.Campo[i].PorLeer &&
								((Area.Campo[i].Ind &0x40) != 0 && (Area.Campo[i].Ind & 0x20) == 0) &&
								Area.Campo[i].Lem != 2 &&
								Area.Campo[i].RSN != null &&
								Area.Campo[i].RSN.contains(x,y) ){

								ApCsM = i;
								PosCaretM = 0;
								PonerInf(16);
								// Si es un SI
								if( Area.Campo[i].InfA.compareToIgnoreCase("SI") == 0 ){
									PonerInf(78);
									PonerInf(79);
								} else{
									PonerInf(83);
									PonerInf(73);
								}
								return;
							}
						}
					}

					// Button 3 on an unmasked field with Ind bit 4 opens the date picker; anywhere
					// else it calls PonerInf(10).
					if( e.getButton() == MouseEvent.BUTTON3 ){
						int	X, Y;

						for( int i	= ApCsP;i <= ApCsU;i++ ){
							if( Area.Campo[i].PorLeer &&		((Area.Campo[i].Ind &		1) == 0) ){
								X	= x;
								Y	= y;
								X		-= MuX(Area.Campo[i].C);
								Y		-= MuY(Area.Campo[i].R, Area.ta) + dc;
								if( (X >= 0) &&
									(Y >= 0) &&
									(X <= MuX(Area.Campo[i].TC)) &&
									(Y <= MuY(Area.Campo[i].TR, Area.ta)) ){

									if(((Area.Campo[i].Ind &		4) != 0 ) ){
										CapFecha(i, MuX(Area.Campo[i].C),
											MuY(Area.Campo[i].R, Area.ta) + dc);
										return;
									}
								}
							}
						}
						PonerInf(10);
					} else{
						if( e.getButton() == MouseEvent.BUTTON1 ){

							requestFocus();

							// Buscamos el campo bajo el ratón
							int i;
							for( i	= ApCsP;i <= ApCsU;i++ ){
								if( Area.Campo[i].PorLeer &&		((Area.Campo[i].Ind &		1) == 0) ){
									int	X	= x;
									int	Y	= y;
									X		-= MuX(Area.Campo[i].C);
									Y		-= MuY(Area.Campo[i].R, Area.ta) + dc;
									if( (X >= 0) &&
										(Y >= 0) &&
										(X <= MuX(Area.Campo[i].TC)) &&
										(Y <= MuY(Area.Campo[i].TR, Area.ta)) ){

										// Button 1 on an unmasked field in the read range jumps
										// there with the caret at the clicked character.
										PosCaretM	= Area.Campo[i].PosCampo(X, FMTX);

										if(PosCaretM != -1){
											ApCsM		= i;
											PonerInf(16);
											return;
										}
									}
								}
							}

							// Pulsación sobre el selector de un campo
							for( i = ApCsP;i <= ApCsU;i++ ){
								// A click on a field's selector button jumps to the field and then
								// queues 400, which ProcesarLectura turns into exit code 70.
								if( Area.Campo[i].PorLeer && Area.Campo[i].SEL != null ){

									if( Area.Campo[i].SEL.contains(x, y) ){

										PosCaretM	= 0;
										ApCsM		= i;
										PonerInf(16);
										PonerInf(400);
										return;
									}
								}
							}


							// With the reverse flag, a click on an input field before the box
							// starts a jump back; Lectura completes it once the server makes that
							// field current.
							if( IndR ){
								// Campos anteriores a la caja actual
								for( i = 0;i < ApCsP;i++ ){

									if(Area.Campo[i].Tipo == 2 && Area.Campo[i].Lem == 1 ){
										int	X		=	x;
										int	Y		=	y;
										X			-= MuX(Area.Campo[i].C);
										Y			-= MuY(Area.Campo[i].R, Area.ta) + dc;

									   	if( (X >= 0) &&(Y >= 0) &&
											(X <= MuX(Area.Campo[i].TC)) &&
											(Y <= MuY(Area.Campo[i].TR,Area.ta)) ){

											PosCaretM = Area.Campo[i].PosCampo(X, FMTX);

											if(PosCaretM != -1){
												ApCsM = i;
												MousePendiente	= true;
												MouseAvance	= false;
												SApCsL = -1;
												SApCsU = -1;
												PonerInf(16);
												return;
											}
										}
									}
								}
							}

							// Avanzar hasta el campo pulsado
							if( Pantalla.CXC && !EsModificacion ){
								// In CXC mode, outside modify mode, a click on a later input field
								// advances toward it; j counts the input fields up to the click
								// that lie within the current range.
								int	j	= 0;
								for( i	= ApCsL + 1;i < Area.Campo.length;i++ ){
									if(Area.Campo[i].Tipo == 2 && Area.Campo[i].Lem == 1 ){

										if( i <= ApCsU ){
											j++;
										}

										int	X	=	x;
										int	Y	=	y;
										X		-= MuX(Area.Campo[i].C);
										Y		-= MuY(Area.Campo[i].R, Area.ta) + dc;

										if((X >= 0 ) &&
											(Y >= 0 ) &&			(X <= MuX(Area.Campo[i].TC)) &&
											(Y <= MuY(Area.Campo[i].TR, Area.ta))){

											// One PonerInf(10) is called per counted field, or a
											// single one when the current field is already the
											// last.
											if( ApCsL != ApCsU ){
												// Tenemos que avanzar j campos

												while( j > 0 ){
													PonerInf(10);
													j--;
												}
											} else{
												PonerInf(10);
											}


											// Atrasar ApCsU < i
											if( i <= ApCsU ){
												// A target beyond the range is reached over several
												// reads: MouseAvance and the saved range let Lectura
												// keep stepping until it arrives.
												return;
											}


											SApCsU		= ApCsU;
											MouseAvance	= true;
											SApCsL		= i;
											return;
										}
									}
								}
							}
						}
					}
					return;
				}
			// Si NO HAY LECTURA VISIBLE
			} else{

				// Campos de solo lectura que se pueden desplazar
				for( int i	= 0;i < Area.Campo.length;i++ ){

					// Outside a read, a click on a scrollable display field (TC != NC) records it
					// as the one that button 3 drags will scroll.
					if( (Area.Campo[i].Tipo == 2 ) &&
						(Area.Campo[i].Lem == 2 ) ){
						if( Area.Campo[i].TC != Area.Campo[i].NC ){

							int X	= x;
							int Y	= y;
							X		-= MuX(Area.Campo[i].C);
							Y		-= MuY(Area.Campo[i].R, Area.ta) + dc;
							if(X >= 0 && Y >= 0 &&
								X <= MuX(Area.Campo[i].TC) &&
								Y <= MuY(Area.Campo[i].TR, Area.ta) ){

								HayPosEsc	= true;
								ApCPE		= i;
								APos		= Area;
								RCPos		= RCAct;
								return;
							}
						}
					}
				}
			}
		}
	}
}
