/*
 * Paints a selection menu built from the Area.Campo field list and runs a selection read over it.
 * Type 4 fields are selection heads, each followed by type 5 text fields (sometimes type 6).
 * Lectura decodes which heads are selectable. ProcesarLectura consumes buffered key codes and
 * moves ApCsS until a key ends the read. PasaLectura then packs the result into a reply buffer.
 * Mouse listeners feed VSMvaMouse, which either moves the paged highlight counter ci (when HayPag)
 * or queues key codes into the same read path.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class VSMVA extends VS {
	private static final long serialVersionUID = 1L;
	/**
	 * Field indexes, with -1 meaning none. ApCsS is the highlighted head, ApCsP the second listed
	 * head, ApCsU the highest listed head, ApCsM the head under the mouse and ApCsE the head
	 * selected when the read ended. TNOP becomes nonzero only when a selection is confirmed, which
	 * ends the read.
	 */
	private int ApCsP, ApCsM, ApCsU, ApCsS, ApCsE, TNOP;
	/**
	 * dfx is a column shift subtracted before MuX scaling; dfy is a pixel shift added to type 5
	 * rows and subtracted from type 8 rows, set by Inicia.
	 */
	private int dfx, dfy;
	/**
	 * Set by Flecha(9) so that the next Lectura selects the ci-th selectable head instead of the
	 * first pair it decodes.
	 */
	private boolean hp;
	/**
	 * The 1-based position of the clicked text field within its head's group, or the ordinal of a
	 * clicked type 8 field; reported in reply byte 7 and then cleared.
	 */
	private byte NumCamSel;
	/**
	 * Men78 records read indicator 1 and makes the reply 8 bytes with header 8. IndEO marks a
	 * click on a type 8 field.
	 */
	private boolean Men78, IndEO;
	/**
	 * Palette indexes into Pantalla.TColorDes: l for normal text, ls for text of the highlighted
	 * head, fs for the highlight fill.
	 */
	private int l, ls, fs;
	private Color cfs, c1, c2;
	/**
	 * tm means the area has lines (a frame is drawn), tl means it has a type 1 title, teo means it
	 * has type 8 fields, and pv means Inicia is still pending.
	 */
	private boolean tm, tl, pv, teo;

	public VSMVA(byte[] Inf, boolean cx) {
		super(Inf, cx);
		ApCsP = -1;
		ApCsM = -1;
		ApCsU = -1;
		ApCsS = -1;
		ApCsE = -1;
		TNOP = 0;
		ci = 0;
		ct = 0;
		NumCamSel = 0;
		Men78 = false;
		IndEO = false;

		addMouseListener(new SelMouseEv());
		addMouseMotionListener(new SelMouseEvM());

		hp = false;
		// The first PintaI runs Inicia because pv starts true.
		pv = true;
	}

	// Size and rectangle of selectable / highlighted field
	private Rectangle RecCam(int i) {
		// Starts at field i (the one after a head) and walks consecutive type 5 fields, taking x,
		// y and h from the first. Width runs from the first field's left edge to the right edge of
		// the last contiguous one. Example: C=10, TC=5 then C=20, TC=8 with dfx=2 gives x=8 and
		// w=(20-2-8)+8=18. A non-type-5 field at i yields an empty rectangle.
		int h = 0;
		int w = 0;
		int y = 0;
		int x = 0;
		for (; i < Area.Campo.length; i++) {
			if (Area.Campo[i].Tipo != 5) {
				break;
			}
			if (x == 0) {
				x = Area.Campo[i].C - dfx;
				y = MuY(Area.Campo[i].R);
				h = MuY(Area.Campo[i].TR);
			}
			if (i + 1 == Area.Campo.length) {
				w = (Area.Campo[i].C - dfx - x) + Area.Campo[i].TC;
			} else {
				if (Area.Campo[i + 1].Tipo != 5) {
					// Size of the current field
					w = (Area.Campo[i].C - dfx - x) + Area.Campo[i].TC;
				}
			}
		}

		// Columns are converted to pixels only here; y and h were already scaled by MuY.
		x = MuX(x);
		w = MuX(w);
		return (new Rectangle(x, y + dfy, w, h));
	}

	// Check if the fields following the selectable field are empty
	private boolean RevCamBlanco(int c) {
		// Starts after the head c and returns false as soon as one following type 5 field has
		// text; no following type 5 fields counts as blank.
		c++;
		for (; c < Area.Campo.length; c++) {
			if (Area.Campo[c].Tipo != 5) {
				break;
			}
			if (Area.Campo[c].InfA.length() > 0) {
				return false;
			}
		}
		return true;
	}

	// Limit ci to the last non-empty selectable field
    private void PonUlt() {
		// Counts heads up to ci, but stops at the first head whose text is blank and steps back
		// one. Example: heads 0 and 1 filled, head 2 blank, ci=5 gives ci=1. A blank first head
		// gives -1.
		int n = 0;
		for (int i = 0; i < Area.Campo.length; i++) {
			if (Area.Campo[i].Tipo == 4) {
				if (RevCamBlanco(i)) {
					n--;
					break;
				}
				if (n == ci) {
					break;
				}
				n++;
			}
		}
		ci = n;
	}

	// Highlight movement and paging actions
	public void Flecha(int op) {
		// Ops 1 (up) and 2 (down) move ci; other ops below 3 only repaint. The old and new head
		// rectangles are unioned so that only that region is repainted.
		if (op < 3) {
			Rectangle R = null, C = null;
			// Rectangle of the currently highlighted field
			int n = 0;
			for (int i = 0; i < Area.Campo.length; i++) {
				if (Area.Campo[i].Tipo == 4) {
					if (n == ci) {
						R = RecCam(i + 1);
						break;
					}
					n++;
				}
			}
			// key up
			if (op == 1) {
				ci--;
			}
			// key down
			if (op == 2) {
				ci++;
			}
			n = 0;
			for (int i = 0; i < Area.Campo.length; i++) {
				if (Area.Campo[i].Tipo == 4) {
					if (n == ci) {
						C = RecCam(i + 1);
						break;
					}
					n++;
				}
			}
			if (R == null) {
				R = C;
			} else {
				R.add(C);
			}
			if (R != null) {
				repaint(R);
			}
			return;
		}

		// Op 9 marks a pending paged selection and passes code 10 (Enter in ProcesarLectura) twice
		// through PonerInf; op 8 sets ci to nsel-1, or 0 when nsel is 0.
		if (op == 9) {
			hp = true;
			PonerInf(10);
			PonerInf(10);
		} else if (op == 8) {
			if (nsel == 0) {
				ci = 0;
			} else {
				ci = nsel - 1;
			}
		}
	}

	public void ManejoCaret(int Op) {
	}

	public void CambioTA() {
	}

	private void Inicia() {
		// dfx is a fixed two-column shift; dfy is a quarter line only when a frame exists together
		// with a title or type 8 row.
		dfx = 2;
		tl = false;
		teo = false;
		for (int i = 0; i < Area.Campo.length; i++) {
			if (Area.Campo[i].Tipo == 1) {
				tl = true;
				break;
			}
		}
		for (int i = 0; i < Area.Campo.length; i++) {
			if (Area.Campo[i].Tipo == 8) {
				teo = true;
				break;
			}
		}
		tm = Area.Linea.length > 0;
		if (tm) {
			dfy = (tl || teo) ? SAvanceY / 4 : 0;
		} else {
			dfy = 0;
		}
		// The fill is derived from the base palette color only when frame color 0 equals color 5
		// and the index is below 18; otherwise the palette entries are used directly.
		if (Area.Color[0] == Area.Color[5] && Area.Color[0] < 18) {
			int r, g, b;
			r = Pantalla.TColorDes[Area.Color[0]].getRed();
			g = Pantalla.TColorDes[Area.Color[0]].getGreen();
			b = Pantalla.TColorDes[Area.Color[0]].getBlue();
			// When colors 5 and 6 also match, indexes 9/17 and 10 get fixed greys. Indexes below
			// 10 raise each channel (0 becomes 70, anything else gets +22) and set fs to index+8;
			// for example, index 4 gives l=17, ls=2, fs=12. Cases 1 and 9 keep the earlier l and
			// ls. Indexes 11 to 16 lift zero channels to 120 and set fs to index-8.
			if (Area.Color[5] == Area.Color[6]) {
				if (Area.Color[0] == 9 || Area.Color[0] == 17) {
					b = g = r = 235;
					l = 2;
					ls = 17;
					fs = 3;
				} else {
					if (Area.Color[0] == 10) {
						b = g = r = 135;
						l = 2;
						ls = 17;
						fs = 0;
					} else {
						if (Area.Color[0] < 10) {
							if (r == 0) {
								r = 70;
							} else {
								r += 22;
							}
							if (g == 0) {
								g = 70;
							} else {
								g += 22;
							}
							if (b == 0) {
								b = 70;
							} else {
								b += 22;
							}
							switch (Area.Color[0]) {
							case 1:
								break;
							case 2:
								l = 17;
								ls = 2;
								break;
							case 3:
								l = 9;
								ls = 17;
								break;
							case 4:
								l = 17;
								ls = 2;
								break;
							case 5:
								l = 17;
								ls = 2;
								break;
							case 6:
								l = 9;
								ls = 17;
								break;
							case 7:
								l = 9;
								ls = 17;
								break;
							case 8:
								l = 17;
								ls = 2;
								break;
							case 9:
								break;
							}
							fs = Area.Color[0] + 8;
						} else {
							if (r == 0) {
								r = 120;
							}
							if (g == 0) {
								g = 120;
							}
							if (b == 0) {
								b = 120;
							}
							l = 2;
							ls = 17;
							fs = Area.Color[0] - 8;
						}
					}
				}
			} else {
				// Channels at 255 drop by 32 and other nonzero channels gain 32; an all-black
				// result becomes grey 50.
				if (r == 255) {
					r -= 32;
				} else {
					if (r != 0) {
						r += 32;
					}
				}
				if (g == 255) {
					g -= 32;
				} else {
					if (g != 0) {
						g += 32;
					}
				}
				if (b == 255) {
					b -= 32;
				} else {
					if (b != 0) {
						b += 32;
					}
				}
				if (r == 0 && g == 0 && b == 0) {
					b = g = r = 50;
				}
				l = Area.Color[6];
				ls = Area.Color[4];
				fs = Area.Color[3];
			}
			cfs = ColorS(r, g, b);
			// field color-title lines
			if (Area.Color[0] == 2) {
				c1 = Pantalla.TColorDes[10];
			} else {
				c1 = Pantalla.TColorDes[2];
			}
			if (Area.Color[0] < 10) {
				c2 = Pantalla.TColorDes[17];
			} else {
				c2 = Pantalla.TColorDes[9];
			}
		} else {
			// Edge colors come from SacarColInv on Color[5]-2, with variant 1 for c1 and variant 2
			// for c2.
			l = Area.Color[6];
			ls = Area.Color[4];
			fs = Area.Color[3];
			cfs = Pantalla.TColorDes[Area.Color[5]];
			c1 = ParmSis.SacarColInv((Area.Color[5] - 2), 1);
			c2 = ParmSis.SacarColInv((Area.Color[5] - 2), 2);
		}
		// Cleared so the palette work runs once per component.
		pv = false;
	}

	public void PintaI(Graphics g) {
		if (pv) {
			Inicia();
		}
		if (creafondo) {
			Efecto(tm);
		}
		PintaInicio(g);

		Color m1, m2;
		int xx, yy, ww, hh, x, y, w;

		// Draw the MVA frame
		int i;
		// The frame starts one column in and sits below the title (1.5 lines) and the type 8 row
		// (1.3 more lines). Example: SAvanceY=16 with both present gives yy=25+20=45. ww is
		// decremented so the right edge lands inside the fill.
		if (tm) {
			xx = SAvanceX + CorX;
			if (!tl) {
				yy = SAvanceY / 2 + CorY;
			} else {
				yy = (int) ((1.5 * SAvanceY) + 1);
			}
			if (teo) {
				yy += (int) (1.3 * SAvanceY);
			}
			hh = MuY(Area.TR) - yy - (SAvanceY / 2) - CorY;
			ww = MuX(Area.TC - 2) - 2 * CorX;
			g.setColor(cfs);
			g.fillRect(xx, yy, ww, hh);
			g.setColor(c1);
			ww--;
			g.drawLine(xx, yy, xx + ww, yy);
			g.drawLine(xx, yy, xx, yy + hh);
			g.setColor(c2);
			g.drawLine(xx, yy + hh, xx + ww, yy + hh);
			g.drawLine(xx + ww, yy + hh, xx + ww, yy);
		}

		// Find the title field
		for (i = 0; i < Area.Campo.length; i++) {
			if (Area.Campo[i].Tipo == 1) {
				break;
			}
		}

		// Draw the title background, its lines and the title text
		if (i < Area.Campo.length) {
			// The band spans the full width, and the text is centered with x=(MuX(TC)-w)/2.
			xx = CorX;
			yy = CorY;
			ww = MuX(Area.TC) - 2 * CorX;
			if (tm) {
				hh = (int) (1.5 * SAvanceY - CorY);
			} else {
				hh = SAvanceY - CorY - 1;
			}
			w = Pantalla.FMS.stringWidth(Area.Campo[i].InfA);
			x = (MuX(Area.TC) - w) / 2;
			y = 1 + CorY + ((hh - SAvanceY) / 2);

			// If MVA, do not draw the title background when both colors are the same
			if (!tm || Area.Color[1] != Area.Color[0]) {
				m1 = ParmSis.SacarColInv(Area.Color[1] - 2, 1);
				m2 = ParmSis.SacarColInv(Area.Color[1] - 2, 2);
				g.setColor(SacCol(2, Area, Area.Campo[i], Pantalla.TColorDes[Area.Color[1]]));
				g.fillRect(xx, yy, ww, hh);
				g.setColor(m1);
				g.drawLine(xx, yy, xx + ww, yy);
				g.drawLine(xx, yy, xx, yy + hh);
				g.setColor(m2);
				g.drawLine(xx, yy + hh, xx + ww, yy + hh);
				g.drawLine(xx + ww, yy, xx + ww, yy + hh);
			}
			// The inner box pads the text by 10 pixels per side. Its edges use c2 top-left and c1
			// bottom-right, the reverse of the frame.
			if (bf != null || (HayCol(Area, Area.Campo[i]) && tm)) {
				g.setColor(SacCol(2, Area, Area.Campo[i], Pantalla.TColorDes[Area.Color[0]]));
				g.fillRect(x - 10, y - 1, w + 20, SAvanceY + 5);
				g.setColor(c2);
				g.drawLine(x - 10, y - 1, (x - 10) + (w + 20), y - 1);
				g.drawLine(x - 10, y - 1, (x - 10), (y - 1) + (SAvanceY + 5));
				g.setColor(c1);
				g.drawLine(x - 10, (y - 1) + (SAvanceY + 5), (x - 10) + (w + 20), (y - 1) + (SAvanceY + 5));
				g.drawLine((x - 10) + (w + 20), (y - 1) + (SAvanceY + 5), (x - 10) + (w + 20), y - 1);
			}
			g.setColor(SacCol(1, Area, Area.Campo[i], Pantalla.TColorDes[Area.Color[2]]));
			g.drawString(Area.Campo[i].InfA, x, y + Pantalla.DesfB + 1);
		}

		// Draw type 8 fields with their background
		for (int i1 = 0; i1 < Area.Campo.length; i1++) {
			if (Area.Campo[i1].Tipo == 8) {
				if (HayCol(Area, Area.Campo[i1])) {
					w = Pantalla.FMS.stringWidth(Area.Campo[i1].InfA);
					g.setColor(SacCol(2, Area, Area.Campo[i1], Pantalla.TColorDes[Area.Color[1]]));
					g.fillRect(MuX(Area.Campo[i1].C - dfx), MuY(Area.Campo[i1].R) - dfy, w + 4, MuY(Area.Campo[i1].TR));
				}
				g.setColor(SacCol(1, Area, Area.Campo[i1], Pantalla.TColorDes[Area.Color[2]]));
				g.drawString(Area.Campo[i1].InfA, MuX(Area.Campo[i1].C - dfx) + 2, MuY(Area.Campo[i1].R) + Pantalla.DesfB - dfy);
			}
		}
	}

	// to paint the component after Invalidate
	public void paintComponent(Graphics g) {
		// Nothing is drawn until the area has been checked.
		if (!Area.Revisada) {
			return;
		}

		g.setFont(Pantalla.FontPS);
		PintaI(g);

		// If the last field is empty, you should draw the previous field.
		PonUlt();

		Color m1, m2;
		Stroke SS;
		int ColInf;
		boolean PonerSel = false;
		int nc = 0;
		// PonerSel is only reset at the next head, so a highlighted head's following type 5 fields
		// draw with ls. A head highlights when it is ApCsS, or in paged mode when it is the ci-th
		// head.
		for (int i = 0; i < Area.Campo.length; i++) {
			if (Area.Campo[i].Tipo == 4) {
				PonerSel = false;
				if (i == ApCsS) {
					PonerSel = true;
				}
				if (nc == ci) {
					if (HayPag) {
						PonerSel = true;
					}
				}
				if (PonerSel) {
					Rectangle r = RecCam(i + 1);
					g.setColor(Pantalla.TColorDes[fs]);
					g.fillRect(r.x, r.y, r.width, r.height);

					// The bevel is drawn only without a frame and when the area color equals the
					// selection fill entry.
					if (Area.Color[0] == Area.Color[3] && !tm) {
						m1 = ParmSis.SacarColInv(Area.Color[3] - 2, 1);
						m2 = ParmSis.SacarColInv(Area.Color[3] - 2, 2);
						g.setColor(m1);
						g.drawLine(r.x, r.y, r.x + r.width - 1, r.y);
						g.drawLine(r.x, r.y, r.x, r.y + r.height - 1);
						g.setColor(m2);
						g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
						g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 1);
					}
				}
				nc++;
			}
			if (Area.Campo[i].Tipo == 5) {
				if (Area.Campo[i].InfA.length() > 0) {
					if (PonerSel) {
						ColInf = ls;
					} else {
						ColInf = l;
					}
					if (HayCol(Area, Area.Campo[i])) {
						g.setColor(SacCol((PonerSel) ? 3 : 2, Area, Area.Campo[i], Pantalla.TColorDes[0]));
						g.fillRect(MuX(Area.Campo[i].C - dfx), MuY(Area.Campo[i].R) + dfy, MuX(Area.Campo[i].TC), MuY(Area.Campo[i].TR));
					}
					g.setColor(SacCol(1, Area, Area.Campo[i], Pantalla.TColorDes[ColInf]));

					// Plain text unless right-aligned or drawn as a check box
					if ((Area.Campo[i].Ind & 66) == 0) {
						g.drawString(Area.Campo[i].InfA, MuX(Area.Campo[i].C - dfx), MuY(Area.Campo[i].R) + dfy + Pantalla.DesfB);
					}

					// Right-aligned text
					if ((Area.Campo[i].Ind & 2) != 0) {
						// The text is trimmed so that trailing blanks do not push it left; its
						// right edge lands at C+TC.
						String SC = Area.Campo[i].InfA.trim();
						int numcs = Pantalla.FMS.stringWidth(SC);
						g.drawString(SC, MuX(Area.Campo[i].C - dfx) + MuX(Area.Campo[i].TC) - numcs,
								MuY(Area.Campo[i].R) + dfy + Pantalla.DesfB);
					}

					// Dibujar X
					if ((Area.Campo[i].Ind & 64) != 0) {
						int x, y, w, h;
						x = MuX(Area.Campo[i].C);
						y = MuY(Area.Campo[i].R) + 2;
						w = MuX(Area.Campo[i].TC);
						h = MuY(Area.Campo[i].TR) - 4;
						if (w > h) {
							w = h;
						}
						w++;
						Color SC = g.getColor();
						SS = ((Graphics2D) g).getStroke();
						Area.Campo[i].RSN = new Rectangle(x, y, w + 1, h + 1);
						g.setColor(Pantalla.TColor[7]);
						g.fillRect(x, y, w, h);
						g.setColor(Pantalla.TColor[0]);
						((Graphics2D) g).setStroke(new BasicStroke(1.0f));
						g.drawRect(x, y, w, h);
						if (Area.Campo[i].InfA.compareToIgnoreCase("NO") == 0) {
							int xi = x + 3, yi = y + 3, xf = x + w - 3, yf = y + h - 3;
							g.setColor(Pantalla.TColor[0]);
							g.drawLine(xi, yi, xf - 1, yf);
							g.drawLine(xi + 1, yi, xf, yf);
							g.drawLine(xi, yf, xf - 1, yi);
							g.drawLine(xi + 1, yf, xf, yi);
						}
						if (Area.Campo[i].InfA.compareToIgnoreCase("SI") == 0) {
							int xi = x + 4, yi = y + 3, xf = x + w - 3, yf = y + h - 3, h3 = (h - 6) / 3;
							((Graphics2D) g).setStroke(new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
							g.setColor(Pantalla.TColor[0]);
							g.drawLine(xi, yf, xi, yi + h3);
							g.drawLine(xi, yf, xf, yi);
						}
						g.setColor(SC);
						((Graphics2D) g).setStroke(SS);
					}
				}
			}
		}
		super.PintaF(g);
	}

	// Clear the type 5 fields
	public void BorrarCampos() {
		int i;
		for (i = 0; i < Area.Campo.length; i++) {
			if (Area.Campo[i].Tipo == 5) {
				// Text is emptied and CXT is set to 127 for every type 5 field.
				Area.Campo[i].InfA = new String();
				Area.Campo[i].CXT = 127;
			}
		}
	}

	// To repaint the pattern
	public synchronized void PintarArea() {
		Escribir = false;
		repaint();
	}

	// Reset the time-out and the selectable fields
	public void InicioLectura() {
		// A Tiempo of -1 disables the time-out. Clearing Seleccionable everywhere means only heads
		// listed by the next Lectura are selectable.
		Tiempo = -1;
		ApCsS = -1;

		for (int i = 0; i < Area.Campo.length; i++) {
			Area.Campo[i].Seleccionable = false;
		}
	}

    // Start a selection read
	public boolean Lectura(int ind, int ncar, byte[] Inf) {
		int ApCsX = 0;
		// Indicator must be 0 or 1. ncar must be at least 5: one leading byte plus two pairs, so
		// tc is at least 2 and ApCsP is always set.
		if (ind != 0 && ind != 1) {
			return false;
		}
		Men78 = false;
		if (ind == 1) {
			Men78 = true;
		}
		if (ncar < 5) {
			return false;
		}

		int i, j;

		// Each field number takes two bytes after the first one
		int tc = (ncar - 1) / 2;
		ApCsU = -1;
		i = 0;
		j = 1; // skip the first byte
		while (i < tc) {
			// Field numbers are 1-based in base 100. Example: bytes 3,7 give 306, which is index
			// 305. A bad or non-head entry returns false and keeps earlier marks.
			ApCsX = (Inf[j] * 100) + Inf[j + 1] - 1;
			if (ApCsX < 0 || ApCsX >= Area.Campo.length || Area.Campo[ApCsX] == null || Area.Campo[ApCsX].Tipo != 4) {
				return false;
			}
			if (i == 0) {
				// initially selected field
				ApCsS = ApCsX;
			}
			if (i == 1) {
				// first field of the selectable range
				ApCsP = ApCsX;
			}
			if (ApCsX > ApCsU) {
				// last selectable field
				ApCsU = ApCsX;
			}
			Area.Campo[ApCsX].Seleccionable = true;
			i++;
			j += 2;
		}

		// Pending selection from the paged view: select the field at index ci
		if (hp) {
			hp = false;
			int n = 0;
			for (i = 0; i < Area.Campo.length; i++) {
				if (Area.Campo[i].Tipo == 4 && Area.Campo[i].Seleccionable) {
					if (n == ci) {
						ApCsS = i;
						break;
					}
					n++;
				}
			}
		}

		// Start the time-out.
		if (Area.TL > 0) { 
			Tiempo = Area.TL;
		}

		// Counters are reset before ProcesarLectura(true), which consumes keys already buffered.
		VSact = this;
		requestFocus();
		IndTFT = 0;
		TNOP = 0;
		PintarArea();
		ProcesarLectura(true);
		return true;
	}

	// Process the key pressed
	public synchronized void ProcesarLectura(boolean IndOp) {
		// IndOp true starts a read; otherwise keys are handled only while one is active. Keys are
		// consumed from ApInfS up to ApInfE, stopping after the first key that ends the read so
		// later keys stay queued.
		if (!IndOp && !HayLec) {
			return;
		}
		if (IndOp) {
			HayLec = true;
		}
		int ApCsX;
		int ApCsI = ApCsS;
		while (ApInfS < ApInfE) {
			if (Area.TL > 0) {
				// Restart the time-out for each key pressed.
				Tiempo = Area.TL;
			}
			int IndFC = 0;

			// Key codes map to actions: 10 confirms, 16 selects the head under the mouse, 18 moves
			// next, 15 exits with IndTFT -1, and 1 to 6 are moves.
			switch (InfLec[ApInfS]) {
			case 10:
				// Enter
				IndFC = 8;
				break;

			case 16:
				IndFC = 7;
				break;

			case 18:
				IndFC = 4;
				break;

			case 15:
				IndTFT = -1;
				break;

			default:
				if (InfLec[ApInfS] >= 1 && InfLec[ApInfS] <= 6) {
					// movement keys
					IndFC = InfLec[ApInfS];
				} else {
					if (InfLec[ApInfS] >= 21 && InfLec[ApInfS] <= 29) {
						// status line.
						int i = InfLec[ApInfS] - 21;
						// If the flag bit exists.
						if ((Area.BitsTF & (1 << i)) != 0) {
							IndTFT = InfLec[ApInfS] - 20;
							if (IndTFT == 9) {
								IndFC = 8;
								IndTFT = 0;
							}
						}
					} else {
						// Other control codes are ignored. Lowercase letters are uppercased and
						// matched against CarSel within ApCsP..ApCsU, and a match confirms that
						// head.
						if (InfLec[ApInfS] < 32) {
							break;
						}
						// Select the field whose selection character matches the key
						char CarTec = InfLec[ApInfS];
						if (CarTec >= 'a' && CarTec <= 'z') {
							CarTec = (char) (CarTec - 32);
						}
						for (ApCsX = ApCsP; ApCsX <= ApCsU; ApCsX++) {
							if (Area.Campo[ApCsX].Tipo == 4 && Area.Campo[ApCsX].Seleccionable && Area.Campo[ApCsX].CarSel == CarTec) {
								break;
							}
						}
						if (ApCsX <= ApCsU) {
							IndFC = 8;
							ApCsS = ApCsX;
						}
					}
				}
				break;
			}
			ApInfS++;

			// Apply the movement or selection
			if (IndFC > 0) {
				switch (IndFC) {
				case 1:
					ApCsS = ApCsP;
					break;
				case 2:
					ApCsS = ApCsU;
					break;
				case 3:
					// previous selectable field
					boolean BuscarOtro;
					if (ApCsS == ApCsP) {
						ApCsS = ApCsU;
						break;
					}
					ApCsX = ApCsS;
					ApCsX--;
					for (; ApCsX >= ApCsP; ApCsX--) {
						if (Area.Campo[ApCsX].Tipo == 4 && Area.Campo[ApCsX].Seleccionable) {
							break;
						}
					}
					// otherwise remain in the same position
					if (ApCsX >= ApCsP) {
						ApCsS = ApCsX;
					}
					break;
				case 4:
					// next selectable field
					if (ApCsS == ApCsU) {
						ApCsS = ApCsP;
						break;
					}
					ApCsX = ApCsS;
					ApCsX++;
					for (; ApCsX <= ApCsU; ApCsX++) {
						if (Area.Campo[ApCsX].Tipo == 4 && Area.Campo[ApCsX].Seleccionable) {
							break;
						}
					}
					// otherwise remain in the same position
					if (ApCsX <= ApCsU) {
						ApCsS = ApCsX;
					}
					break;
				case 5:
					// previous selectable field in the same column
					int i = 0, ColB = Area.Campo[ApCsS].C;
					BuscarOtro = true;
					ApCsX = ApCsS;
					do {
						ApCsX--;
						if (ApCsX < ApCsP) {
							if (i > 0) {
								BuscarOtro = false;
								break;
							}
							ApCsX = ApCsU;
							i++;
						}
					} while (!(Area.Campo[ApCsX].Tipo == 4 && Area.Campo[ApCsX].Seleccionable && (Area.Campo[ApCsX].C == ColB)));
					if (!BuscarOtro) {
						break;
					}
					ApCsS = ApCsX;
					break;
				case 6:
					// next selectable field in the same column
					i = 0;
					ColB = Area.Campo[ApCsS].C;
					BuscarOtro = true;
					ApCsX = ApCsS;
					do {
						ApCsX++;
						if (ApCsX > ApCsU) {
							if (i > 0) {
								BuscarOtro = false;
								break;
							}
							ApCsX = ApCsP;
							i++;
						}
					} while (!(Area.Campo[ApCsX].Tipo == 4 && Area.Campo[ApCsX].Seleccionable && (Area.Campo[ApCsX].C == ColB)));
					if (!BuscarOtro) {
						break;
					}
					ApCsS = ApCsX;
					break;
				case 7:
					// field under the mouse
					if (ApCsM >= 0) ApCsS = ApCsM;
					break;
				case 8:
					// Count the selectable fields up to the selected one
					for (ApCsX = 0; ApCsX <= ApCsS; ApCsX++) {
						if (Area.Campo[ApCsX].Tipo == 4) {
							TNOP += 1;
						}
					}
					break;
				}
			}
			if (IndTFT != 0 || TNOP != 0) {
				break;
			}
		}

		// Repaint the pattern if you made some move
		if (ApCsI != ApCsS) { 
			PintarArea();
		}

		// If you press the exit key, the reading has finished
		if (IndTFT != 0 || TNOP != 0) {
			if (IndTFT < 0) {
				IndTFT = 20 - IndTFT;
			}
			HayLec = false;
			VSact = null;
			Tiempo = -1;
			ApCsE = ApCsS;
			ApCsI = -1;
			ApCsS = -1;
			setCursor(Pantalla.TipoCursor[0]);
			PintarArea();

			// Notify the image fields that the selection read has ended.
			for (int i = 0; i < Area.Campo.length; i++) {
				if (Area.Campo[i].Tipo == 6) {
					if (Area.Campo[i].ima != null) {
						Area.Campo[i].ima.FinLecSel();
					}
				}
			}
			return;
		}
	}

	// Fill the reply buffer with the result of the read
	public int PasaLectura(byte[] Buf) {
		// Reply layout: byte 1 is 7 or 8. Byte 2 holds IndTFT, or 9 for a type 8 click in 8-byte
		// mode. Bytes 3-4 and 5-6 hold TNOP and ApCsE+1 in base 100; for example, 123 becomes 1,
		// 23. Byte 7 holds NumCamSel.
		Buf[0] = 0;
		Buf[1] = 7;
		if (Men78) {
			Buf[1] = 8;
		}
		Buf[2] = (byte) IndTFT;
		if (IndEO && Men78) {
			Buf[2] = 9;
		}
		IndEO = false;
		Buf[3] = (byte) (TNOP / 100);
		Buf[4] = (byte) (TNOP % 100);
		Buf[5] = (byte) ((ApCsE + 1) / 100);
		Buf[6] = (byte) ((ApCsE + 1) % 100);
		Buf[7] = NumCamSel;
		NumCamSel = 0;
		return ((Men78) ? 8 : 7);
	}

	public void VSMvaMouse(int Op, int x, int y) {
		int i, j, n;
		Rectangle r, C, R;
		int X, Y;
		X = x;
		Y = y;
		// Op 1 is a mouse move. In paged mode, head rectangles are clipped to CSxi-1. Hovering a
		// different non-blank row moves ci and repaints the old and new rows; any hit returns
		// without resetting the cursor.
		if (Op == 1) {
			if (HayPag) {
				R = C = null;
				// Rectangle of the currently highlighted field
				n = 0;
				for (i = 0; i < Area.Campo.length; i++) {
					if (Area.Campo[i].Tipo == 4) {
						if (n == ci) {
							R = RecCam(i + 1);
							break;
						}
						n++;
					}
				}

				n = 0;
				for (i = 0; i < Area.Campo.length; i++) {
					if (Area.Campo[i].Tipo == 4) {
						r = RecCam(i + 1);
						// Rectangle must be clipped at CSxi
						if (r.x + r.width > CSxi - 1) {
							r.width = CSxi - r.x - 1;
						}
						if (x >= r.x && y >= r.y && x <= r.x + r.width && y <= r.y + r.height) {
							if (n != ci) {
								if (!RevCamBlanco(i)) {
									// If the field is not empty....
									C = RecCam(i + 1);
									if (R == null) {
										R = C;
									} else {
										R.add(C);
									}
									ci = n;
									repaint(R);
									setCursor(Pantalla.TipoCursor[2]);
								}
							}
							return;
						}
						n++;
					}
				}
			} else {
				// During a read, hovering over a text or image field of a selectable head stores
				// that head in ApCsM and queues code 16, which selects it.
				if (!HayLec) {
					return;
				}
				// Recorrer todos los campos seleccionables del mva
				for (i = ApCsP; i <= ApCsU; i++) {
					if (Area.Campo[i].Tipo == 4) {
						if (Area.Campo[i].Seleccionable) {
							ApCsM = i;
							j = i + 1;
							while ((j < Area.Campo.length) && ((Area.Campo[j].Tipo == 5) || (Area.Campo[j].Tipo == 6))) {
								X = x;
								Y = y;
								X -= MuX(Area.Campo[j].C - dfx);
								Y -= MuY(Area.Campo[j].R) + dfy;
								if (X >= 0 && Y >= 0 && X <= MuX(Area.Campo[j].TC) && Y <= MuY(Area.Campo[j].TR)) {
									setCursor(Pantalla.TipoCursor[2]);
									PonerInf(16);
									return;
								}
								j++;
							}
						}
					}
				}
			}
			setCursor(Pantalla.TipoCursor[0]);
			return;
		} else {
			// Op 2 is a mouse exit.
			if (Op == 2) {
				setCursor(Pantalla.TipoCursor[0]);
				return;
			} else {
				if (Op == 3) {
					// Op 3 is a click. In paged mode, clicks at or past CSxi are ignored. A hit on
					// the n-th text field of a non-blank head, or on the n-th type 8 field,
					// records n and triggers Flecha(9). Type 8 hit widths match their painted
					// background.
					if (HayPag) {
						// Ignore clicks at or beyond CSxi.
						if (x >= CSxi) {
							return;
						}
						for (i = 0; i < Area.Campo.length; i++) {
							if ((Area.Campo[i].Tipo == 4) && (!RevCamBlanco(i))) {
								n = 1;
								j = i + 1;
								while ((j < Area.Campo.length) && (Area.Campo[j].Tipo == 5)) {
									X = x;
									Y = y;
									X -= MuX(Area.Campo[j].C - dfx);
									Y -= MuY(Area.Campo[j].R) + dfy;
									if (X >= 0 && Y >= 0 && X <= MuX(Area.Campo[j].TC) && Y <= MuY(Area.Campo[j].TR)) {
										NumCamSel = (byte) n;
										Flecha(9);
										return;
									}
									j++;
									n++;
								}
							}
						}
						n = 0;
						for (i = 0; i < Area.Campo.length; i++) {
							if (Area.Campo[i].Tipo == 8) {
								X = x;
								Y = y;
								n++;
								X -= MuX(Area.Campo[i].C - dfx);
								Y -= MuY(Area.Campo[i].R) - dfy;
								if (X >= 0 && Y >= 0 && X <= Pantalla.FMS.stringWidth(Area.Campo[i].InfA) + 4 && Y <= MuY(Area.Campo[i].TR)) {
									NumCamSel = (byte) n;
									Flecha(9);
									IndEO = true;
									return;
								}
							}
						}
						return;
					} else {
						// Without paging, only text fields of the current head ApCsS or type 8
						// fields respond, and each confirms with code 10.
						if (!HayLec) {
							return;
						}
						n = 1;
						j = ApCsS + 1;
						while ((j < Area.Campo.length) && ((Area.Campo[j].Tipo == 5) || (Area.Campo[j].Tipo == 6))) {
							X = x;
							Y = y;
							X -= MuX(Area.Campo[j].C - dfx);
							Y -= MuY(Area.Campo[j].R) + dfy;
							if (X >= 0 && Y >= 0 && X <= MuX(Area.Campo[j].TC) && Y <= MuY(Area.Campo[j].TR)) {
								setCursor(Pantalla.TipoCursor[0]);
								PonerInf(10);
								NumCamSel = (byte) n;
								return;
							}
							j++;
							n++;
						}
						n = 0;
						for (i = 0; i < Area.Campo.length; i++) {
							if (Area.Campo[i].Tipo == 8) {
								X = x;
								Y = y;
								n++;
								X -= MuX(Area.Campo[i].C - dfx);
								Y -= MuY(Area.Campo[i].R) - dfy;
								if (X >= 0 && Y >= 0 && X <= Pantalla.FMS.stringWidth(Area.Campo[i].InfA) + 4 && Y <= MuY(Area.Campo[i].TR)) {
									setCursor(Pantalla.TipoCursor[0]);
									PonerInf(10);
									NumCamSel = (byte) n;
									IndEO = true;
									return;
								}
							}
						}
						return;
					}
				}
			}
		}
	}

	class SelMouseEvM extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e) {
			int x, y;
			x = e.getX();
			y = e.getY();
			// Every move is routed as op 1.
			VSMvaMouse(1, x, y);
		}
	}

	class SelMouseEv extends MouseAdapter {
		public void mouseExited(MouseEvent e) {
			VSMvaMouse(2, 0, 0);
		}

		public void mouseClicked(MouseEvent e) {
			// Only accept the left mouse button.
			if (e.getButton() != MouseEvent.BUTTON1) {
				return;
			}

			requestFocus();

			int x, y;
			x = e.getX();
			y = e.getY();
			VSMvaMouse(3, x, y);
		}
	}
}
