/*
 * Stand-in for the app's page script (pages_shared_data/JS/mobilenoter.js), which another
 * project builds. A page's index.html loads it from ../../JS/. It offers the functions the app's
 * JsBridge calls (enableContentEditing, applyCommands, Global.ResetState and the methods of
 * Global.getIPhoneController()) and answers through the "edit" interface that the page screen
 * registers. Editing uses contentEditable on the page body. Every function returns undefined,
 * because a javascript: URL that yields a value replaces the page.
 *
 * Tags: <input type="checkbox" class="tag" data-index="N"> inside an element with an id; ticking
 * one stores SetTagCompletion {ownerID, index, completed}. In edit mode a double tap on an element
 * asks (onConfirm) to delete it.
 */
(function () {
	var scriptSrc = document.currentScript ? document.currentScript.src : null;
	var mode = "view";
	var current = null;      // element being edited
	var dirty = false;       // current element changed since its last TextEdit
	var pendingDelete = null;
	var removed = {};        // id -> element deleted, for the Request*2Remove calls
	var nextId = 1;

	function edit() {
		return window.edit;
	}

	function call(name) {
		var e = edit();
		if (e && e[name]) e[name].apply(e, Array.prototype.slice.call(arguments, 1));
	}

	function store(name, args) {
		call("onStoreCommand", name, JSON.stringify(args));
	}

	function newId() {
		return "mn" + new Date().getTime() + "-" + (nextId++);
	}

	function ownerOf(node) {
		while (node && node !== document.body) {
			if (node.nodeType === 1 && node.id) return node;
			node = node.parentNode;
		}
		return null;
	}

	function range() {
		var sel = window.getSelection();
		if (sel.rangeCount > 0) return sel.getRangeAt(0);
		var r = document.createRange();
		r.selectNodeContents(current || document.body);
		r.collapse(false);
		sel.addRange(r);
		return r;
	}

	function flush() {
		if (current && dirty) store("TextEdit", { id: current.id, content: current.innerHTML });
		dirty = false;
	}

	function select(el) {
		if (el !== current) flush();
		current = el;
		if (!el) return;
		var isImage = el.tagName === "IMG";
		call("onSelectionChanged", JSON.stringify({ type: isImage ? "image" : "text", id: el.id }));
		if (!isImage) {
			call("onEnsureKeyboardVisibility", true);
			call("onRefreshCursorLocation", el.id);
		}
	}

	function insertText(text) {
		var r = range();
		r.deleteContents();
		var node = document.createTextNode(text);
		r.insertNode(node);
		r.setStartAfter(node);
		r.collapse(true);
		var sel = window.getSelection();
		sel.removeAllRanges();
		sel.addRange(r);
		dirty = true;
	}

	function deleteBefore(count) {
		var sel = window.getSelection();
		range();
		for (var i = 0; i < count; i++) sel.modify("extend", "backward", "character");
		if (sel.rangeCount > 0) sel.getRangeAt(0).deleteContents();
		dirty = true;
	}

	function newBlock(after) {
		var p = document.createElement("p");
		p.id = newId();
		p.appendChild(document.createElement("br"));
		if (after && after.parentNode) after.parentNode.insertBefore(p, after.nextSibling);
		else document.body.appendChild(p);
		var r = document.createRange();
		r.setStart(p, 0);
		r.collapse(true);
		window.getSelection().removeAllRanges();
		window.getSelection().addRange(r);
		select(p);
		dirty = true;
		return p;
	}

	function paragraphType(el) {
		var list = el && el.closest ? el.closest("ul,ol") : null;
		if (!list) return "paragraph";
		return list.tagName === "UL" ? "bullet" : "number";
	}

	function addPositioned(tag, id, src, x, y, width, height) {
		var el = document.createElement(tag);
		el.id = id;
		el.src = src;
		el.style.position = "absolute";
		el.style.left = parseInt(x, 10) + "px";
		el.style.top = parseInt(y, 10) + "px";
		el.style.width = width + "px";
		el.style.height = height + "px";
		document.body.appendChild(el);
		return el;
	}

	function pathsOf(el, attr) {
		var out = [];
		var nodes = [el].concat(Array.prototype.slice.call(el.querySelectorAll("[" + attr + "]")));
		for (var i = 0; i < nodes.length; i++) {
			var v = nodes[i].getAttribute(attr);
			if (v) out.push(v);
		}
		return out;
	}

	// one wrapper character at each end, entries separated by [n]
	function packed(list) {
		var s = "";
		for (var i = 0; i < list.length; i++) s += (i > 0 ? "[" + i + "]" : "") + list[i];
		return "\"" + s + "\"";
	}

	function textStyle(el) {
		var cs = window.getComputedStyle(el || document.body);
		var deco = cs.textDecorationLine || cs.textDecoration || "none";
		return JSON.stringify({
			fontSize: Math.round(parseFloat(cs.fontSize) * 0.75),
			fontBold: parseInt(cs.fontWeight, 10) >= 600 || cs.fontWeight === "bold",
			fontItalic: cs.fontStyle === "italic",
			textDecoration: deco.indexOf("underline") < 0 && deco.indexOf("line-through") < 0 ? "none" : deco,
			color: cs.color
		});
	}

	function setMode(m) {
		flush();
		mode = m;
		document.body.contentEditable = m === "edit" ? "true" : "false";
		if (m !== "edit") current = null;
		call("onPageModeChanged", m);
	}

	var controller = {
		SetPageMode: function (m) { setMode(m); },
		CompletePendingCommands: function () { flush(); },
		RequestPageClearContent: function () {
			var copy = document.documentElement.cloneNode(true);
			var body = copy.querySelector("body");
			if (body) body.removeAttribute("contenteditable");
			var links = copy.querySelectorAll("link.mn-design");
			for (var i = 0; i < links.length; i++) links[i].parentNode.removeChild(links[i]);
			// the app saves the content less its first page-script tag (its "JavaScript hint"), so the
			// content starts with one and the page keeps the tag that loads this script
			call("onSavePageClearContent", "<html><script src=\"mobilenoter.js\"></script>" + copy.innerHTML + "</html>");
		},
		RequestPagePlainContent: function () { call("onSavePagePlainContent", document.body.innerText); },
		RequestCursorLocation: function () {
			var location = 0;
			if (current && window.getSelection().rangeCount > 0) {
				var r = window.getSelection().getRangeAt(0).cloneRange();
				r.setStart(current, 0);
				location = r.toString().length;
			}
			call("onRequestCursorLocationResult", location);
		},
		ConfirmCompleted: function (ok) {
			var el = pendingDelete;
			pendingDelete = null;
			if (!ok || !el || !el.parentNode) return;
			if (el === current) current = null;
			removed[el.id] = el;
			el.parentNode.removeChild(el);
			store("ObjectDelete", { id: el.id });
		},
		RequestCurrentTextStyle: function () { call("onRequestCurrentTextStyleResult", textStyle(current)); },
		RequestCurrentParagraphType: function () {
			call("onRequestCurrentParagraphTypeResult", JSON.stringify(paragraphType(current)));
		},
		SetCurrentTextStyle: function (style) {
			if (!current) return;
			current.style.fontSize = style.fontSize + "pt";
			current.style.fontWeight = style.fontBold ? "bold" : "normal";
			current.style.fontStyle = style.fontItalic ? "italic" : "normal";
			current.style.textDecoration = style.textDecoration;
			current.style.color = style.color;
			dirty = true;
		},
		RaiseEditContentCompleted: function () {
			flush();
			current = null;
			window.getSelection().removeAllRanges();
			call("onEnsureKeyboardVisibility", false);
		},
		MoveCursorLeft: function (n) {
			for (var i = 0; i < n; i++) window.getSelection().modify("move", "backward", "character");
			call("onRefreshCursorLocation", current ? current.id : "");
		},
		MoveCursorRight: function (n) {
			for (var i = 0; i < n; i++) window.getSelection().modify("move", "forward", "character");
			call("onRefreshCursorLocation", current ? current.id : "");
		},
		RequestResources2Remove: function (id) {
			var el = removed[id] || document.getElementById(id);
			var list = el ? pathsOf(el, "src").concat(pathsOf(el, "data-path")) : [];
			call("onRequestResources2RemoveResult", packed(list));
		},
		RequestDescendants2Remove: function (id) {
			var el = removed[id] || document.getElementById(id);
			var list = [];
			if (el) {
				var nodes = [el].concat(Array.prototype.slice.call(el.querySelectorAll("[id]")));
				for (var i = 0; i < nodes.length; i++) list.push(nodes[i].id);
			}
			call("onRequestData2RemoveResult", packed(list));
		},
		RichText_AddRange: function (from, text) { insertText(text); },
		RichText_ReplaceRange: function (from, text, length) { deleteBefore(length); insertText(text); },
		RichText_RemoveLast: function (count) { deleteBefore(count); },
		RequestPixelsToPointsCoeff: function () { call("onRequestPixelsToPointsCoeffResult", 0.75); },
		RequestDocumentOffset: function () {
			var r = document.body.getBoundingClientRect();
			call("onRequestDocumentOffsetResult", Math.round(r.left + window.pageXOffset), Math.round(r.top + window.pageYOffset));
		},
		RequestMaxZIndex: function () {
			var max = 0, all = document.body.getElementsByTagName("*");
			for (var i = 0; i < all.length; i++) {
				var z = parseInt(window.getComputedStyle(all[i]).zIndex, 10);
				if (z > max) max = z;
			}
			call("onRequestMaxZIndexResult", max);
		},
		RaiseOrientationChanged: function () {
			if (current && current.scrollIntoView) current.scrollIntoView(false);
		},
		UserChoise_AddText: function () { newBlock(null); },
		UserChoise_AddTextAfter: function () { flush(); newBlock(current); },
		UserChoise_EditOE: function (type) {
			if (!current) return;
			var block = current.closest("ul,ol") || current;
			var content = current.innerHTML;
			var el;
			if (type === "paragraph") {
				el = document.createElement("p");
				el.innerHTML = content;
			} else {
				el = document.createElement(type === "bullet" ? "ul" : "ol");
				var li = document.createElement("li");
				li.innerHTML = content;
				el.appendChild(li);
			}
			el.id = current.id;
			el.style.cssText = current.style.cssText;
			block.parentNode.replaceChild(el, block);
			current = el;
			dirty = true;
		},
		UserChoise_AddImage: function (image) {
			var el = addPositioned("img", image.id, image.pathImage, image.x, image.y, image.width, image.height);
			store("ImageAdd", { id: el.id, x: image.x, y: image.y, path: image.pathImage });
		},
		UserChoise_AddInk: function (ink) {
			addPositioned("img", ink.id, ink.src, ink.x, ink.y, ink.width, ink.height).className = "ink";
		},
		UserChoise_AddMedia: function (media) {
			var a = document.createElement("a");
			a.id = media.id;
			a.className = "media";
			a.href = media.path;
			a.setAttribute("data-path", media.path);
			a.appendChild(document.createTextNode(media.name));
			(current || document.body).appendChild(a);
			dirty = true;
		},
		UserChoise_UnselectAll: function () {
			flush();
			current = null;
			window.getSelection().removeAllRanges();
		}
	};

	window.Global = {
		getIPhoneController: function () { return controller; },
		ResetState: function () {
			current = null;
			dirty = false;
			pendingDelete = null;
		}
	};

	window.enableContentEditing = function (m) {
		call("onEditingEnabled");
		setMode(m);
	};

	window.applyCommands = function (commands) {
		for (var i = 0; i < commands.length; i++) {
			var c = commands[i];
			if (c.type !== "SetTagCompletion" || !c.targetId) continue;
			var parts = c.targetId.split(":");
			var owner = document.getElementById(parts[0]);
			var box = owner ? owner.querySelector("input.tag[data-index='" + parts[1] + "']") : null;
			if (box) box.checked = String(c.args.completed) === "true";
		}
	};

	document.addEventListener("click", function (event) {
		var t = event.target;
		if (t.tagName === "INPUT" && t.className === "tag") {
			var owner = ownerOf(t.parentNode);
			if (owner) store("SetTagCompletion", { ownerID: owner.id, index: t.getAttribute("data-index"), completed: t.checked });
			// out of edit mode nothing else saves the page, so the tick is saved now
			if (owner && mode !== "edit") {
				controller.RequestPageClearContent();
				controller.RequestPagePlainContent();
			}
			return;
		}
		var media = t.closest ? t.closest("a.media") : null;
		if (media) {
			event.preventDefault();
			call("onOpenFile", media.getAttribute("data-path"));
			return;
		}
		if (mode !== "edit") return;
		if (t.closest && t.closest("a")) event.preventDefault();
		var el = ownerOf(t);
		if (!el && t !== document.body && t.parentNode) {
			t.id = newId();
			el = t;
		}
		select(el);
	}, true);

	document.addEventListener("dblclick", function (event) {
		if (mode !== "edit") return;
		var el = ownerOf(event.target);
		if (!el) return;
		pendingDelete = el;
		call("onConfirm");
	}, true);

	document.addEventListener("DOMContentLoaded", function () {
		if (scriptSrc) {
			var link = document.createElement("link");
			link.rel = "stylesheet";
			link.className = "mn-design";
			link.href = scriptSrc.replace(/JS\/mobilenoter\.js.*$/, "Design/mobilenoter.css");
			document.head.appendChild(link);
		}
		call("onPageLoading", document.title);
	});

	window.addEventListener("load", function () {
		call("onPageLoaded", document.title);
	});
})();
